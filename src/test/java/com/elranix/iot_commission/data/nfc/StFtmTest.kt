/*
 * Robolectric test showing that StFtm.readInputStream keeps reading to end of stream rather than
 * trusting available(). The firmware image comes from a stream joined from two parts.
 */
package com.elranix.iot_commission.data.nfc

import com.st.st25sdk.type5.st25dv.ST25DVTag
import java.io.ByteArrayInputStream
import java.io.SequenceInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StFtmTest {
    @Test
    fun firmwareIsReadToTheEndOfAStreamThatOnlyCountsItsBufferedBytes() {
        val image = ByteArray(2500) { it.toByte() }
        // SequenceInputStream.available() reports only its current part, 1000 bytes at first. A
        // read that stopped there would return fewer than the 2500 bytes.
        val stream = SequenceInputStream(ByteArrayInputStream(image, 0, 1000), ByteArrayInputStream(image, 1000, 1500))
        // The tag has no reader interface, so only the stream reading runs.
        assertArrayEquals(image, StFtm(ST25DVTag(null, ByteArray(8))).readInputStream(stream))
    }
}
