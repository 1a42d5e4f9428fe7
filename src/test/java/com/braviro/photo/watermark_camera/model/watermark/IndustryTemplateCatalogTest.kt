/*
 * Checks the industry template catalog. Its key list holds 32 distinct keys, with fixed first and
 * last entries. Each template's code is its position written as two digits, and every result,
 * quantity and signer key names one of that template's own field ids. A design must resolve for
 * each template id. Lookups by a key outside the catalog give false from contains and null from
 * find.
 */
package com.braviro.photo.watermark_camera.model.watermark

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IndustryTemplateCatalogTest {

    @Test
    fun catalogHoldsAll32TemplatesInNumberOrderWithAStyleEach() {
        val keys = IndustryTemplateCatalog.keys
        assertEquals(32, keys.distinct().size)
        assertEquals("engineeringAcceptance", keys.first())
        assertEquals("fireControlRoom", keys.last())
        // "%02d" of index + 1 gives "01" for the first template and "10" for the tenth, so codes
        // must follow list order with no gaps.
        IndustryTemplateCatalog.templates.forEachIndexed { index, template ->
            assertEquals("%02d".format(index + 1), template.code)
            // The result, quantity and signer keys name fields of the same template.
            val ids = template.fields.map { it.id }
            (listOfNotNull(template.resultFieldKey, template.quantityFieldKey) + template.signerFieldKeys).forEach { assertTrue(template.id, it in ids) }
            // Only the lookup itself is checked: any exception from the design lookup for a
            // template id fails the test.
            IndustryTemplateDesigns.forKey(template.id)
        }
        // find returns the template for a key, and its watermarkDomain groups it with other
        // templates.
        assertEquals("engineering", IndustryTemplateCatalog.find("safetyRectification")?.watermarkDomain)
    }

    @Test
    fun unknownOrNullKeyIsNotAnIndustryTemplate() {
        assertFalse(IndustryTemplateCatalog.contains(null))
        // A key outside the catalog gives false from contains and null from find, the same as a
        // null key.
        assertFalse(IndustryTemplateCatalog.contains("timeLocation"))
        assertNull(IndustryTemplateCatalog.find("timeLocation"))
    }
}
