/*
 * Serializes a caller-built language pack message, stores its bytes and operate type on the
 * factory, then returns those bytes paired with the confirm command bytes.
 */
package com.melnevel.blelib.pbfactory

import com.melnevel.blelib.bean.Common
import com.melnevel.blelib.bean.LanguagePack

class LanguagePackServiceFactory : BaseFactory() {
    override val mainServiceType : Common.service_type_index get() {
        return Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE
    }

    fun getMessage(msg : LanguagePack.language_pack_msg) : Pair<ByteArray, ByteArray> {

        val data = msg.toByteArray()
        this.data = data
        //secondOperateType
        secondOperateType = msg.operateType.number.toByte()

        return Pair(this.data, confirmCommandByteArray())
    }
}
