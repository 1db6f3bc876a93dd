package com.norraro.job.app.util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * Spells Chinese characters in pinyin (lower case, no tones); other characters are kept.
 */
class CharacterParser private constructor() {

    private val mFormat = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /** "#" for null or empty text. */
    fun getSelling(chs: String?): String {
        if (chs.isNullOrEmpty()) return "#"
        val sb = StringBuilder()
        for (c in chs) {
            val spellings = try {
                PinyinHelper.toHanyuPinyinStringArray(c, mFormat)
            } catch (e: Exception) {
                null
            }
            sb.append(spellings?.firstOrNull() ?: c.toString())
        }
        return sb.toString()
    }

    companion object {
        private val sInstance = CharacterParser()

        fun getInstance(): CharacterParser = sInstance
    }
}
