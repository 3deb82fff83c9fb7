/*
 * Builds the training protobuf request from a service operation, a training sub-operation and
 * whichever optional fields are non-null. It stores the serialized bytes in the inherited data
 * field and returns them paired with confirmCommandByteArray(). Only the service operation number,
 * not the sub-operation, becomes secondOperateType.
 */
package com.melnevel.blelib.pbfactory

import com.google.protobuf.ByteString
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Training

class WorkoutServiceFactory : BaseFactory() {

    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING
    }

    fun getMessage(
            serviceOperateType: Common.SERVICE_OPERATE_TYPE,
            trainingOperateType: Training.TRAINING_SUB_OPERATE_TYPE,
            fileID: Long? = null,
            name: String? = null,
            period: Int? = null,
            training_object_message: Training.training_object_msg? = null,
            type: Training.TRAINING_TYPE? = null,
            time: Int? = null,
            fileType: Training.TRAINING_FILE_TYPE? = Training.TRAINING_FILE_TYPE.enum_TRAINING_FILE_TYPE_INVALIDE,
            fileData: ByteArray? = null,
            trainingListMessages: List<Training.training_list_message>? = null,
            trainListGetMessage: Common.file_list_get_message? = null

    ): Pair<ByteArray, ByteArray> {

        val trainingMsg =  Training.training_message.newBuilder().apply {
            serviceType = mainServiceType
            this.operateType = serviceOperateType
            this.trainingSubOperateType = trainingOperateType
            // The data message is attached even when every optional argument is null; fileType
            // defaults to the INVALIDE value, so it is set unless the caller passes null
            // explicitly.
            val trainingDataMessage = Training.training_data_message.newBuilder().apply {
                // The Long id is narrowed with toInt(), which keeps only its low 32 bits, so
                // 4294967297 becomes 1.
                fileID?.let { this.fileId = it.toInt() }
                name?.let { this.fileName = it }
                time?.let { this.trainingTime = it }
                period?.let { this.trainingPeriod = it }
                type?.let { this.trainingType = it }
                fileType?.let { this.fileType = it }
                // ByteString.copyFrom copies the array, so later changes to fileData do not alter
                // the message.
                fileData?.let { this.fileContent = ByteString.copyFrom(it) }
                training_object_message?.let { trainingObjectMessage = it }
            }.build()
            this.trainingDataMsg = trainingDataMessage
            // All list entries are appended in list order; a null list adds none.
            trainingListMessages?.apply { addAllTrainingListMsg(this) }
            trainListGetMessage?.let { this.trainingListGetMsg = it }

        }.build()

        this.data = trainingMsg.toByteArray()
        secondOperateType = serviceOperateType.number.toByte()
        return Pair(this.data, confirmCommandByteArray())
    }

}
