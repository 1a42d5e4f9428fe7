package com.braviro.photo.watermark_camera.model.watermark

object IndustryTemplateCatalog {

    data class Field(
        val id: String,
        val label: String,
        val type: String,
        val visible: Boolean,
        val maxCharacters: Int,
        val options: List<String>,
        val source: String,
        val defaultValue: String
    )

    data class Template(
        val id: String,
        val number: String,
        val name: String,
        val family: String,
        val accent: String,
        val ink: String,
        val surface: String,
        val radius: Float,
        val status: String?,
        val hero: String?,
        val footer: List<String>,
        val fields: List<Field>
    ) {
        /**
         * A null status or hero is dropped, and distinct keeps one entry when either repeats a
         * built-in id such as "title".
         */
        val fixed: List<String> get() = listOfNotNull("title", "pinPaiTu", "dateTime", status, hero).distinct()
        /**
         * Keeps field order and leaves out any id in fixed or footer, so content never overlaps
         * those lists.
         */
        val content: List<String> get() = fields.map { it.id }.filterNot { it in fixed || it in footer }
        val environment: List<String> = listOf("weather", "latitudeLongitude", "altitude", "azimuth")
        val notes: List<String> = listOf("remark", "authenticityText")
        /**
         * Only visible fields count, in declaration order.
         */
        val defaults: List<String> get() = fields.filter { it.visible }.map { it.id }
    }

    private val templates: List<Template> = emptyList()

    private val keys: List<String> = emptyList()

    fun contains(id: String): Boolean = templates.any { it.id == id }

    fun find(id: String): Template? = templates.firstOrNull { it.id == id }

    fun getKeys(): List<String> = keys

    fun getTemplates(): List<Template> = templates
}
