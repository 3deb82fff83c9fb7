package com.melnevel.blelib

import android.bluetooth.BluetoothDevice
import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.Config
import com.melnevel.blelib.bean.LanguagePack
import com.melnevel.blelib.bean.TeamInformationBean
import com.melnevel.blelib.bean.Training
import com.melnevel.blelib.bean.WorkoutFileData
import com.melnevel.blelib.manager.CSCManager
import com.melnevel.blelib.pbfactory.LanguagePackServiceFactory
import com.melnevel.blelib.pbfactory.TeamInformationServiceFactory
import com.melnevel.blelib.pbfactory.WorkoutServiceFactory

// This file shows part of the class IGPDeviceManager: the methods that build workout,
// team information and language pack requests and queue them for the device.
// Members used here, declared in other parts:
//   getIGPDeviceType(): the connected device type, or null
//   enqueueCommand(command, value, flag, action): queues a command; value and flag have defaults
//   sendRequest(pair, timeout, ..., characteristic): writes a request; the parameters after timeout have defaults
//   getCallBackFunction(): the callback holder for device responses
class IGPDeviceManager : CSCManager<IGPBleManagerCallback>(){
    fun readWorkoutListByRange(range: Common.file_list_get_message) {
        // The range message is passed through to the factory unchanged as file_get_message.
        enqueueCommand(WriteCommand.ReadWorkoutListByRange, range) { _, rang, timeout ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST,
                file_get_message = rang
            )
            // The characteristic is chosen when the queued command runs, not when it is queued:
            // generation above 2 writes to mFourthRxCharacteristic, otherwise mRxCharacteristic.
            // For example, generation 3 uses the fourth one and generation 2 the plain one. With
            // no device type, or a null characteristic, the `!!` throws inside the command.
            sendRequest(workoutData, timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    fun sendUseWorkout(workout: WorkoutFileData){
        enqueueCommand(WriteCommand.SendUseWorkout, workout) { _, data , timeout ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_SET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_USE,
                file_id=data!!.id, name=data.name, period=data.period, fileType=data.fileType,
                fileData=data.fileData, object_message=data.training_object_message,
                type=data.type,time= data.time)
            sendRequest(workoutData,timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    fun readWorkoutModuleInformation(){
        // The type argument is given explicitly because there is no value from which to infer it.
        enqueueCommand<Any>(WriteCommand.ReadWorkoutModuleInformation) { _, _ , timeout ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_MODULE_INFO)
            sendRequest(workoutData,timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    fun readWorkoutListInformation(){
        enqueueCommand<Any>(WriteCommand.ReadWorkoutListInformation) { _, _ , timeout ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST_NUM)
            sendRequest(workoutData,timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    fun deleteWorkout(trainingList: List<Training.training_list_message>) {
        // The lambda ignores its value parameter and uses the captured `trainingList`. The two are
        // the same list only if enqueueCommand passes the value through.
        enqueueCommand(WriteCommand.DeleteWorkout,trainingList) { _, _ , timeout ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_DEL,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_DEL_FILE,
                trainingListMessage=trainingList)
            sendRequest(workoutData,timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    fun modifyWorkoutFileName(fileId : Long, fileType:Training.TRAINING_FILE_TYPE, fileName:String, modifyResult:(BluetoothDevice, Boolean) -> Unit) {
        // The response handler is registered before the command is queued, so it is already set by
        // the time the device answers this rename.
        getCallBackFunction().setOnResponse(modifyResult)
        // Only id, name and file type are packed. The period, data and time fields of
        // WorkoutFileData are not sent for a rename.
        enqueueCommand(WriteCommand.ModifyWorkoutFileName, WorkoutFileData(fileId, fileName, fileType)) { _, data , timeout ->
            val workoutData = WorkoutServiceFactory().getMessage(
                Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_SET,
                Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_SET_NAME,
                file_id=data?.id, type=data?.fileType,name=data?.name)
            sendRequest(workoutData,timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    fun sendTeamInformationData(teamInformationList: List<TeamInformationBean>) {
        enqueueCommand(WriteCommand.SendTeamInformation,teamInformationList) { _, bean , timeout ->
            val byteArrays = TeamInformationServiceFactory().getMessage(bean!!)
            // The characteristic is not passed here, so this request takes sendRequest's default
            // whatever the device generation, unlike the workout and language pack requests.
            sendRequest(byteArrays,timeout)
        }
    }

    fun readLanguagePackInformation() {
        // The message is built once, when this is called, and is queued as the command value. It
        // holds a single info entry whose language type is INVALID, so no particular language is
        // named.
        val languagePackByteArrays = LanguagePack.language_pack_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET)
            .setLanguageSubOperate(LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_GET_MODULE_INFO)
            .addLanguagePackInfoMessage(
                LanguagePack.language_pack_info_msg.newBuilder()
                    .setLanguageType(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID)
                    .build()).build()
        enqueueCommand(WriteCommand.ReadLanguageInformation,languagePackByteArrays) { _, msg , timeout ->
            val byteArrays = LanguagePackServiceFactory().getMessage(msg!!)
            sendRequest(byteArrays,timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }

    fun readLanguagePackList() {
        // Same shape as readLanguagePackInformation; only the sub-operation differs (GET_LIST
        // instead of GET_MODULE_INFO).
        val languagePackByteArrays = LanguagePack.language_pack_msg.newBuilder()
            .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE)
            .setOperateType(Common.SERVICE_OPERATE_TYPE.enum_SERVICE_OPERATE_TYPE_GET)
            .setLanguageSubOperate(LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_GET_LIST)
            .addLanguagePackInfoMessage(LanguagePack.language_pack_info_msg.newBuilder()
                .setLanguageType(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID)
                .build()).build()
        enqueueCommand(WriteCommand.ReadLanguagePackList,languagePackByteArrays) { _, msg , timeout ->
            val byteArrays = LanguagePackServiceFactory().getMessage(msg!!)
            sendRequest(byteArrays,timeout,
                characteristic=if (getIGPDeviceType()!!.generation>2)
                    mFourthRxCharacteristic!!
                else
                    mRxCharacteristic!!)
        }
    }
}
