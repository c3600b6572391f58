/*
 * Keeps resource amounts in a nested JSON object with one entry per ResType, each holding an
 * integer per CurrencyType, e.g. {"COINS":{"ADS":0,"FREE":0,"PAID":0},"CRYSTALS":{...}}. Instance
 * methods delegate to companion functions that take any such JSONObject, so the same logic also
 * applies to objects that no GameRes owns. Missing type or currency entries are read as 0 rather
 * than throwing.
 */
package com.quanevo.dominiclub

import kotlin.jvm.JvmStatic
import kotlin.math.abs
import org.json.JSONObject

class GameRes() {
    var m_resObj : JSONObject = JSONObject()

    enum class ResType(val _field: String){
        COINS("COINS"),
        CRYSTALS("CRYSTALS")
    }

    enum class CurrencyType(val _field: String){
        ADS("ADS"),
        FREE("FREE"),
        PAID("PAID")
    }

    /**
     * Seeds every type and currency pair with 0, so reads and additions on a new instance find
     * existing entries.
     */
    init {
        for (resType in ResType.values()) {
            var innerObj = JSONObject()
            for (currency in CurrencyType.values()) {
                innerObj.put(currency._field, 0)
            }
            m_resObj.put(resType._field, innerObj)
        }
    }

    fun getResByType(resType: ResType): JSONObject{
        return getResByType(m_resObj, resType)
    }

    fun getResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType): Int{
        return getResByTypeAndCurrency(m_resObj, resType, resCurrency)
    }

    fun getResTotalByType(resType: ResType) : Int {
        return getResTotalByType(m_resObj, resType)
    }

    fun toJSON() : String {
        return m_resObj.toString()
    }

    fun addResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType, resValue: Int) {
        addResByTypeAndCurrency(m_resObj, resType, resCurrency, resValue)
    }

    companion object staticFields {
        /**
         * Returns the stored inner object itself, so puts on it change resObj. An absent type
         * yields a detached empty object instead.
         */
        fun getResByType(resObj: JSONObject, resType: ResType):JSONObject{
            return if(resObj.has(resType._field)){
                resObj.getJSONObject(resType._field)
            }else{
                JSONObject()
            }
        }
        fun setResByType(resObj: JSONObject, resType: ResType, resValue: JSONObject){
            resObj.put(resType._field, resValue)
        }
        /**
         * Gives 0 when the type or currency is absent. getInt throws JSONException if the stored
         * value cannot be read as a number.
         */
        fun getResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType): Int{
            val resByType = getResByType(resObj, resType)
            return if(resByType.has(resCurrency._field)){
                resByType.getInt(resCurrency._field)
            }else{
                0
            }
        }
        /**
         * Changes resObj only when the type entry already exists, as the constructor ensures.
         * Otherwise the put lands on the detached object from getResByType.
         */
        fun setResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int){
            val resByType = getResByType(resObj, resType)
            resByType.put(resCurrency._field, resValue)
        }

        @JvmStatic
        fun getResTotalByTypeCPP(resObj: JSONObject, resType: String) : Int {
            // valueOf accepts only the exact names COINS or CRYSTALS; for example, "coins" throws
            // IllegalArgumentException.
            val resTypeEnum = ResType.valueOf(resType)
            return getResTotalByType(resObj, resTypeEnum)
        }
        /**
         * Sums ADS, FREE and PAID, e.g. 3 + 0 + 5 = 8. Absent entries count as 0, and the Int sum
         * is not checked for overflow.
         */
        fun getResTotalByType(resObj: JSONObject, resType: ResType) : Int {
            var retVal = 0
            for (currency in CurrencyType.values()) {
                retVal += getResByTypeAndCurrency(resObj, resType, currency)
            }
            return retVal
        }

        fun addResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType,
                             resValue: Int){
            val resByTypeAndCurrency = getResByTypeAndCurrency(
                    resObj,
                    resType,
                    resCurrency
            )

            // abs makes the sign irrelevant: adding -5 or 5 both raise the amount by 5.
            val newResByTypeAndCurrency = resByTypeAndCurrency + abs(resValue)

            setResByTypeAndCurrency(
                    resObj, resType, resCurrency,
                    newResByTypeAndCurrency
            )
        }
        fun subResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType,
                                     resValue: Int){
            val resByTypeAndCurrency = getResByTypeAndCurrency(
                    resObj,
                    resType,
                    resCurrency
            )

            // The amount always drops by abs(resValue) and can go below 0; for example, 3 minus 5
            // stores -2.
            val newResByTypeAndCurrency = resByTypeAndCurrency - abs(resValue)

            setResByTypeAndCurrency(
                    resObj, resType, resCurrency,
                    newResByTypeAndCurrency
            )
        }
    }
}
