/*
 * Robolectric tests that drive the camera screen's watermark sheets by tapping their views, then
 * check what the watermark view shows and what the view model holds. Each test builds a
 * `MainActivity`, lets the main looper run with `idle()`, and finds each sheet as a fragment in
 * the child fragment manager of whatever opened it. Many tests build a second camera screen with
 * `camera()` afterwards, so that a value still present there shows it was stored and not just held
 * by the first fragment. The layout and contrast tests apply every template on the list sheet's
 * first page in turn. The location tests first set up a location fix from a temporary file, and
 * `withFix` clears that setup again when the test ends.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Looper
import android.view.View
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateDesigns
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.watermark.view.WatermarkView2
import watermark.WatermarkItemView
import com.braviro.photo.watermark_camera.utils.WatermarkTextColorScheme
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.utils.WatermarkExporter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.time.Duration
import android.Manifest
import app.watermark.item.CustomWatermarkView
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.saveScreen
import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.robolectric.RuntimeEnvironment
import java.io.File
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PlaceTable

/** The text views under view, itself included, in drawing order. */
internal fun textViews(view: View): List<TextView> = when (view) {
    is TextView -> listOf(view)
    is ViewGroup -> view.children.flatMap { textViews(it) }.toList()
    else -> emptyList()
}

/**
 * Each text view's text as a plain string, in the order `textViews` gives.
 */
internal fun texts(view: View): List<String> = textViews(view).map { it.text.toString() }

/** The view's bounds on the screen. */
internal fun View.onScreen() = IntArray(2).also { getLocationOnScreen(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + width, it[1] + height) }

/**
 * Every test starts from a freshly built activity, so nothing in one test's views carries over to
 * the next.
 */
@RunWith(RobolectricTestRunner::class)
class WatermarkSheetsTest {
    /**
     * Runs the main looper's tasks that fall due within the next second, so posted clicks,
     * fragment transactions and animations finish before the test checks anything.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * `setup()` takes the activity through create, start, resume and visible, and the idle after
     * it lets the fragment transactions complete.
     */
    private fun camera(): CameraFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // `first` throws if the activity hosts no `CameraFragment`, which fails the test straight
        // away.
        return main.supportFragmentManager.fragments.first { it is CameraFragment } as CameraFragment
    }

    /**
     * The tap on the `llWatermark` entry adds the list sheet to the camera's child fragment
     * manager, where the test then finds it.
     */
    private fun openList(camera: CameraFragment): WatermarkListDialogFragment {
        camera.requireView().findViewById<View>(ViewIds.llWatermark)!!.performClick()
        idle()
        return camera.childFragmentManager.fragments.first { it is WatermarkListDialogFragment } as WatermarkListDialogFragment
    }

    /**
     * `single()` requires exactly one `WatermarkView2` among the camera layout's direct children,
     * so a missing or duplicated watermark fails here.
     */
    private fun watermarkView(camera: CameraFragment): WatermarkView2 =
        camera.requireView().findViewById<ViewGroup>(ViewIds.cameraLayout)!!.children.filterIsInstance<WatermarkView2>().single()

    /** Taps the camera's watermark, which opens the settings sheet. */
    private fun openSettings(camera: CameraFragment): WatermarkSettingDialogFragment {
        // `dispatchClick` is called on the watermark view itself rather than on one of its
        // children.
        watermarkView(camera).dispatchClick()
        idle()
        // `last` takes the newest settings sheet when an earlier one is still held by the fragment
        // manager.
        return camera.childFragmentManager.fragments.last { it is WatermarkSettingDialogFragment } as WatermarkSettingDialogFragment
    }

    /**
     * Finds a settings row by its item name, and throws if no row has that name.
     */
    private fun row(sheet: WatermarkSettingDialogFragment, name: String): WatermarkItemView =
        sheet.binding.contentLayout.children.filterIsInstance<WatermarkItemView>().first { it.currentItemInfo().name == name }

    /**
     * Applies the template to the new camera's view model and waits for the watermark to redraw
     * before the test goes on.
     */
    private fun withTemplate(key: String): CameraFragment = camera().also {
        it.watermarkInfoViewModel.applyWatermark(it.requireActivity(), key); idle()
    }

    @Test
    fun anEditedTitleReachesTheWatermarkAndSurvivesANewCameraScreen() {
        // Tapping the row's content opens the edit sheet as a child of the settings sheet.
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val settings = openSettings(camera)
        row(settings, "工程名称").findViewById<View>(ViewIds.contentLayout)!!.performClick()
        idle()
        val edit = settings.childFragmentManager.fragments.first { it is EditWatermarkDialogFragment } as EditWatermarkDialogFragment
        edit.binding.inputField.setText("东区三号楼")
        edit.binding.completeButton.performClick()
        idle()
        // The first check is on the camera where the edit was made; the second is on a newly built
        // camera screen, so it passes only if the title was stored.
        assertTrue(texts(watermarkView(camera)).any { "东区三号楼" in it })
        assertTrue(texts(watermarkView(camera())).any { "东区三号楼" in it })
    }

    @Test
    fun theAltitudeRowSwitchReachesTheWatermarkAndIsKept() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        // Reads the starting state first, so the test holds whichever way the template shows the
        // altitude row.
        val shown = camera.watermarkInfoViewModel.currentInfoData.value!!.altitude!!.isShow
        row(openSettings(camera), "海拔").findViewById<View>(ViewIds.checkBoxLayout)!!.performClick()
        idle()
        // A single tap on the checkbox must flip the flag, both in this view model and in the one
        // a new camera screen loads.
        assertEquals(!shown, camera.watermarkInfoViewModel.currentInfoData.value!!.altitude!!.isShow)
        assertEquals(!shown, camera().watermarkInfoViewModel.currentInfoData.value!!.altitude!!.isShow)
    }

    @Test
    fun anEmptyFieldNameIsRefusedWithItsMessage() {
        // Blank input is a single space, so the name check has to trim the text and not just test
        // it for emptiness.
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val settings = openSettings(camera)
        row(settings, "工程名称").findViewById<View>(ViewIds.contentLayout)!!.performClick()
        idle()
        val edit = settings.childFragmentManager.fragments.first { it is EditWatermarkDialogFragment } as EditWatermarkDialogFragment
        edit.binding.editNameText.performClick()
        idle()
        val name = edit.parentFragmentManager.fragments.first { it is EditWatermarkNameDialogFragment } as EditWatermarkNameDialogFragment
        name.binding.nameInput.setText(" ")
        name.binding.completeButton.performClick()
        idle()
        // The refusal appears as a toast with a custom view, so its text is read from that view's
        // `toast_text` view.
        assertEquals("请输入标题", ShadowToast.getLatestToast().view!!.findViewById<TextView>(ViewIds.toast_text)!!.text.toString())
        // The name sheet must still be added, that is, not dismissed, and the row must keep its
        // old name.
        assertTrue(name.isAdded)
        assertEquals("工程名称", row(settings, "工程名称").currentItemInfo().name)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h780dp-hdpi")
    fun searchFindsATemplateByAWordOfItsName() {
        // Runs with native graphics at a fixed screen size so the saved image and the layout
        // measurements match a real device.
        val sheet = openList(camera())
        sheet.binding.searchInput.setText("考勤")
        idle()
        // The screen is saved before the grid is laid out by hand, so it shows the sheet as it
        // draws itself.
        saveScreen("watermark_list", sheet.dialog!!.window!!.decorView)
        val grid = sheet.binding.searchResults
        // A zero measure spec is unspecified, and the explicit 1080 by 4000 layout makes the grid
        // create and bind its item views so that their descriptions can be read.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        val names = grid.children.map { it.contentDescription.toString() }.toList()
        // Requires at least one result, every result containing the query, and the named green
        // template among them.
        assertTrue(names.isNotEmpty() && names.all { "考勤" in it })
        assertTrue("考勤打卡水印（绿色）" in names)
    }

    @Test
    fun aStitchLayoutChosenInItsSheetIsTheOneTheCameraUses() {
        val camera = camera()
        val root = camera.requireView()
        // Stitch mode has to be entered first; only then does the layout entry open its sheet.
        root.findViewById<View>(ViewIds.stitchModeEntry)!!.performClick()
        root.findViewById<View>(ViewIds.stitchLayoutEntry)!!.performClick()
        idle()
        val sheet = camera.childFragmentManager.fragments.first { it is StitchLayoutDialogFragment } as StitchLayoutDialogFragment
        // Holds the finish label before the change, from which the expected target is worked out.
        val before = root.findViewById<TextView>(ViewIds.tvStitchFinish)!!.text.toString()
        sheet.binding.btnIncrease.performClick()
        idle()
        // For a label such as "完成(0/4)": text after the slash "4)", without the ")" gives 4, plus
        // one gives 5, so the expected label is "完成(0/5)".
        val target = before.substringAfter('/').removeSuffix(")").toInt() + 1
        assertEquals("完成(0/$target)", root.findViewById<TextView>(ViewIds.tvStitchFinish)!!.text.toString())
    }

    /**
     * The first child of `colorListLayout` is the group of scheme buttons, and each button is
     * found by its content description, which matches the scheme's display name.
     */
    private fun chooseScheme(settings: WatermarkSettingDialogFragment, scheme: WatermarkTextColorScheme) {
        val group = settings.binding.colorListLayout.getChildAt(0) as ViewGroup
        group.children.first { it.contentDescription == scheme.displayName }.performClick(); idle()
    }

    @Test
    fun aTextColourSchemeChosenInTheSettingsSheetColoursTheTextsAndIsKept() {
        // `colours` lists the current text colours in drawing order, and `template` keeps those
        // colours from before any scheme is chosen.
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val settings = openSettings(camera)
        fun choose(scheme: WatermarkTextColorScheme) = chooseScheme(settings, scheme)
        fun colours(camera: CameraFragment) = textViews(watermarkView(camera)).map { it.currentTextColor }
        val template = colours(camera)
        // Texts on no background (over the photo) take the scheme's bright palette: the title its emphasis colour, names and values the others.
        val palettes = mapOf(
            WatermarkTextColorScheme.DEEP to listOf(0xFFFFB020, 0xFFFFE2A8, 0xFFF5C46D),
            WatermarkTextColorScheme.BRAND_BLUE to listOf(0xFFEAF4FF, 0xFFB9D8F0, 0xFF91B5D0),
        ).mapValues { (_, palette) -> palette.map { it.toInt() } }
        // Each scheme is chosen in turn on the same settings sheet, and after each choice the
        // title colour, the set of colours new since the template, and the stored scheme value are
        // checked.
        for ((scheme, palette) in palettes) {
            choose(scheme)
            assertEquals(palette[0], textViews(watermarkView(camera)).first { it.text == "工作记录" }.currentTextColor)
            // The set difference keeps only the colours the scheme brought in; it must equal the
            // palette exactly, so every palette colour is used and no other new colour appears.
            assertEquals(palette.toSet(), colours(camera).toSet() - template.toSet())
            assertEquals(scheme.storageValue, camera.watermarkInfoViewModel.currentInfoData.value!!.textColorScheme)
        }
        // The loop ends on `BRAND_BLUE`, so a new camera screen must still show its palette.
        assertEquals(palettes.values.last().toSet(), colours(camera()).toSet() - template.toSet())
        choose(WatermarkTextColorScheme.TEMPLATE)
        // Choosing `TEMPLATE` must restore every text's original colour, in the same order as
        // before.
        assertEquals(template, colours(camera))
    }

    @Test
    fun onALightPanelASchemeGivesItsDarkColoursAndOnADarkOneItsBrightOnes() {
        // Uses a template key given as a string literal; its header is dark and its footer light,
        // so one scheme is tested on both kinds of panel.
        val camera = withTemplate("engineeringAcceptance")
        chooseScheme(openSettings(camera), WatermarkTextColorScheme.DEEP)
        val texts = textViews(watermarkView(camera))
        // The title sits on the dark header (#174A91), the signers' line on the light footer (#EDF3F6).
        assertEquals(0xFFFFB020.toInt(), texts.first { it.text == "工程质量验收" }.currentTextColor)
        // On the light footer the same scheme has to give a dark text colour instead of a bright
        // one.
        assertEquals(0xFF7A2E0E.toInt(), texts.first { it.text.startsWith("验收人员") }.currentTextColor)
    }

    @Test
    fun choosingATemplateChangesTheCameraWatermarkAndListsItFirstAmongRecents() {
        val camera = camera()
        val sheet = openList(camera)
        val page = sheet.childFragmentManager.fragments.first { it is WatermarkListFragment } as WatermarkListFragment
        // Looks up where the template sits in the list page's data, so the grid can scroll to it
        // and lay it out.
        val position = page.watermarkList.indexOfFirst { it.watermarkKey == WatermarkKeyConfig.workRecord }
        val grid = page.binding.recyclerView
        grid.scrollToPosition(position); grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        assertEquals(WatermarkKeyConfig.workRecord, camera.watermarkInfoViewModel.currentInfoData.value?.key)
        // Besides being applied, the chosen key must be stored at the front of the recent keys.
        assertEquals(WatermarkKeyConfig.workRecord, WatermarkExporter.getRecentKeys(camera.requireContext()).first())
    }

    /** Picks each template of the list sheet's first page in turn, on a camera screen of this test's size. */
    private fun forEachTemplate(check: (key: String, watermark: WatermarkView2) -> Unit) {
        val camera = camera()
        var position = 0
        do {
            // Reuses the list sheet if it is still open and opens it again otherwise, since a pick
            // may close it.
            val sheet = camera.childFragmentManager.fragments.lastOrNull { it is WatermarkListDialogFragment } as WatermarkListDialogFragment? ?: openList(camera)
            val page = shown<WatermarkListFragment>(sheet.childFragmentManager)
            // `page` is declared inside the loop body, and Kotlin lets the `while` condition read
            // it, so the loop ends once every item of the current page has been picked.
            val key = page.watermarkList[position].watermarkKey
            page.binding.recyclerView.scrollToPosition(position)
            page.binding.recyclerView.tap(position)
            // Each pick must be applied to the camera before `check` looks at the watermark.
            assertEquals(key, camera.watermarkInfoViewModel.currentInfoData.value?.key)
            check(key, watermarkView(camera))
        } while (++position < page.watermarkList.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h860dp-xhdpi")
    fun everyTemplateGivesEachShownLineItsRoomInsideTheWatermark() {
        // Faults are collected across all templates instead of failing on the first, so one run
        // lists every template and line that breaks.
        val faults = mutableListOf<String>()
        forEachTemplate { key, watermark ->
            val shown = textViews(watermark).filter { it.isShown && it.text.isNotBlank() }
            // A text is a fault if it is cramped, or if its screen rectangle is not wholly inside
            // the watermark's; each fault is recorded as the key followed by the text.
            faults += (cramped(watermark) + shown.filterNot { watermark.onScreen().contains(it.onScreen()) }.map { it.text }).map { "$key $it" }
        }
        // Compared with an empty list, so that a failure prints every collected fault.
        assertEquals(emptyList<String>(), faults)
    }

    /** The shown texts under root without room: no width or height, or narrower than three of their characters. */
    private fun cramped(root: View) = textViews(root).filter { it.isShown && it.text.isNotBlank() }.filter { text ->
        text.height <= 0 || text.width - text.totalPaddingLeft - text.totalPaddingRight + 1 < text.paint.measureText(text.text.toString().take(3))
    }.map { it.text }

    /** Scrolls the view into its sheet's sight as a user would, checks that it is whole on screen, and taps it. */
    private fun tapOnScreen(view: View) {
        // With `immediate` set to true, scrolling parents bring the whole view into sight at once,
        // without animating.
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true); idle()
        val seen = android.graphics.Rect()
        // The visible rectangle must have the view's full height and end above the bottom of the
        // display, so a view that is partly cut off or below the screen fails before it is tapped.
        assertTrue(view.getGlobalVisibleRect(seen) && seen.height() == view.height && seen.bottom <= view.resources.displayMetrics.heightPixels)
        view.performClick(); idle()
    }

    /** Saves the sheet's window as a PNG and finds each of its shown texts with room. */
    private fun assertRoomy(name: String, sheet: androidx.fragment.app.DialogFragment) {
        // Checks the dialog's whole decor view, so every text in the sheet's window is included.
        val window = sheet.dialog!!.window!!.decorView
        saveScreen(name, window)
        // The sheet's name is passed as the assertion message, so a failure says which sheet had
        // cramped texts.
        assertEquals(name, emptyList<CharSequence>(), cramped(window))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h860dp-xhdpi")
    fun theSettingsOrderTextStyleAndDateTimeSheetsShowAllTheirContent() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val settings = openSettings(camera)
        assertRoomy("sheet_settings", settings)
        tapOnScreen(settings.binding.orderText)
        // Each sheet is dismissed after its check, so that the next tap lands on the settings
        // sheet again.
        shown<WatermarkOrderDialogFragment>(settings.childFragmentManager).let { assertRoomy("sheet_order", it); it.dismiss(); idle() }
        tapOnScreen(settings.binding.textStyleText)
        shown<TextStyleDialogFragment>(settings.childFragmentManager).let { assertRoomy("sheet_text_style", it); it.dismiss(); idle() }
        tapOnScreen(row(settings, "工程名称").findViewById(ViewIds.contentLayout)!!)
        // The edit sheet is opened only to confirm its row is reachable, and is closed without a
        // room check.
        shown<EditWatermarkDialogFragment>(settings.childFragmentManager).let { it.dismiss(); idle() }
        tapOnScreen(row(settings, "时间").findViewById(ViewIds.contentLayout)!!)
        val wheel = shown<DateTimeWheelDialogFragment>(settings.childFragmentManager)
        assertRoomy("sheet_datetime", wheel)
        // Switching the input mode shows the wheels, and the sheet is checked a second time in
        // that state.
        tapOnScreen(wheel.binding.tvSwitchInputMode)
        assertRoomy("sheet_datetime_wheels", wheel)
        // The minute wheel turned by one, as TalkBack's scroll does (back at minute 59: the wheel does not wrap); the second
        // scroll finishes the first's animation.
        val minute = wheel.binding.minutePicker
        val action = if (minute.value == minute.maxValue) android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD else android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
        repeat(2) { minute.accessibilityNodeProvider!!.performAction(View.NO_ID, action, null) }
        // Tapping complete writes the time from the wheels into the view model.
        tapOnScreen(wheel.binding.btnComplete)
        val item = camera.watermarkInfoViewModel.currentInfoData.value!!.dateTime!!
        // For minute 7 the stored text must end in ":07", and `autoUpdate` must be off, since a
        // time set by hand is fixed; `value2` is the assertion message.
        assertTrue(item.value2, item.value2.endsWith(":%02d".format(minute.value)) && !item.autoUpdate)
    }

    /** A background's colour where it is one colour, with the drawable's own alpha. */
    private fun plate(background: android.graphics.drawable.Drawable?): Int? = when (background) {
        is android.graphics.drawable.ColorDrawable -> background.color
        is android.graphics.drawable.GradientDrawable -> background.color?.defaultColor?.let { ColorUtils.setAlphaComponent(it, Color.alpha(it) * background.alpha / 255) }
        else -> null
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h860dp-xhdpi")
    fun everyTextOnAPlateOfTheWatermarksOwnReadsAgainstIt() {
        // A mid green used as the photo under the watermark, against which see-through plates are
        // composited.
        val field = Color.rgb(70, 130, 90)
        val faults = mutableListOf<String>()
        forEachTemplate { key, watermark ->
            val pairs = runCatching { IndustryTemplateDesigns.forKey(key) }.getOrNull()
                ?.let { listOf(it.headerTextColor to it.headerColor, it.highlightTextColor to it.highlightColor) }.orEmpty()
                .map { (text, plate) -> Color.parseColor(text) to Color.parseColor(plate) }
            // Only texts that are shown and not blank are checked for contrast.
            for (text in textViews(watermark).filter { it.isShown && it.text.isNotBlank() }) {
                // The plates under the text, from the watermark's own down to the text's, over a green photo.
                val plates = generateSequence<View>(text) { it.parent as? View }.takeWhile { it !== watermark.parent }
                    .mapNotNull { plate(it.background) }.toList()
                // Skips texts with no plate of a single colour, and texts whose colour on their
                // nearest plate, taken as fully opaque, is a pair the industry design itself sets
                // for its header or highlight.
                if (plates.isEmpty() || text.currentTextColor to (plates.first() or 0xFF000000.toInt()) in pairs) continue
                // `plates` runs from the text's own plate outward; `foldRight` composites the
                // outermost plate over the green first, and so on inward, so the nearest plate
                // ends up on top.
                val behind = plates.foldRight(field) { plate, under -> ColorUtils.compositeColors(plate, under) }
                // The text's colour, composited over that background, needs a contrast ratio of at
                // least 3.0 against it; for example, a fully transparent text colour composites to
                // the background itself and gives 1.0, a fault.
                if (ColorUtils.calculateContrast(ColorUtils.compositeColors(text.currentTextColor, behind), behind) < 3.0) faults += "$key ${text.text}"
            }
        }
        assertEquals(emptyList<String>(), faults)
    }

    /**
     * Returns the newest fragment of type `T` in the manager, and throws if there is none.
     */
    private inline fun <reified T> shown(manager: androidx.fragment.app.FragmentManager): T =
        manager.fragments.last { it is T } as T

    /**
     * Lays the list out at a fixed size so that the view holder at `position` exists, then taps it
     * and waits.
     */
    private fun RecyclerView.tap(position: Int) {
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle()
    }

    @Test
    fun anotherDateTimeFormatReachesTheWatermarkAndSurvivesANewCameraScreen() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        // The display text of the time before the change, which must be gone from the watermark
        // afterwards.
        val before = DateFormatHelper.getDisplayValues(camera.watermarkInfoViewModel.currentInfoData.value!!.dateTime).joined
        val settings = openSettings(camera)
        row(settings, "时间").findViewById<View>(ViewIds.contentLayout)!!.performClick(); idle()
        val wheel = shown<DateTimeWheelDialogFragment>(settings.childFragmentManager)
        wheel.binding.formatSelectorLayout.performClick(); idle()
        val format = DateTimeDisplayFormat.DATE_ONLY
        // The tapped position is the format's index in the supported formats, so the list has to
        // show them in that order.
        shown<DateTimeFormatDialogFragment>(wheel.childFragmentManager).binding.recyclerView
            .tap(DateFormatHelper.getSupportedFormats().indexOf(format))
        wheel.binding.btnComplete.performClick(); idle()
        val item = camera.watermarkInfoViewModel.currentInfoData.value!!.dateTime!!
        assertEquals(format.storageValue, item.dateTimeFormat)
        val view = texts(watermarkView(camera))
        // The new display text must appear in the watermark and the old one must no longer appear
        // in any text.
        assertTrue(view.any { DateFormatHelper.getDisplayValues(item).joined in it } && view.none { before in it })
        assertEquals(format.storageValue, camera().watermarkInfoViewModel.currentInfoData.value!!.dateTime!!.dateTimeFormat)
    }

    @Test
    fun aCustomRowAddedRenamedMovedAboveAnotherAndDeletedDoesSoInTheWatermark() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val settings = openSettings(camera)
        // Finds a custom row by its title; `fill` fills the add or edit sheet and completes it.
        fun customRow(title: String) = settings.binding.customContentLayout.children
            .filterIsInstance<CustomWatermarkView>().first { it.getCustomItem().title == title }
        fun fill(title: String) = shown<AddCustomOptionDialogFragment>(settings.childFragmentManager).binding.run {
            etTitle.setText(title); etContent.setText("$title 内容"); btnComplete.performClick(); idle()
        }
        // Each added title must show up as a new custom row before the next one is added.
        for (title in listOf("甲项", "乙项")) { settings.binding.addCustomLayout.performClick(); idle(); fill(title) }
        // Opens the editor of the first custom row and saves it as `丙项`, which renames it instead
        // of adding another row.
        customRow("甲项").findViewById<View>(ViewIds.contentLayout)!!.performClick(); idle()
        fill("丙项")
        settings.binding.orderText.performClick(); idle()
        val order = shown<WatermarkOrderDialogFragment>(settings.childFragmentManager)
        // The order sheet tags each custom row "custom:" followed by the item's id, and tapping
        // the row opens its move actions.
        order.requireView().findViewWithTag<View>("custom:" + customRow("乙项").getCustomItem().id)!!.performClick(); idle()
        val sheet = order.childFragmentManager.findFragmentByTag("order-move") as WatermarkActionSheetFragment
        textViews(sheet.dialog!!.window!!.decorView).first { it.text == "移到补充区" }.performClick(); idle()
        order.binding.done.performClick(); idle()
        val shownTexts = texts(watermarkView(camera)).joinToString("|")
        // `indexOf` gives -1 for a missing title, so this range check passes only if both titles
        // are present and `乙项` comes first.
        assertTrue(shownTexts.indexOf("乙项") in 0 until shownTexts.indexOf("丙项"))
        // After the rename, the old title must be gone from the watermark.
        assertFalse("甲项" in shownTexts)
        customRow("丙项").findViewById<View>(ViewIds.contentLayout)!!.performClick(); idle()
        shown<AddCustomOptionDialogFragment>(settings.childFragmentManager).binding.tvDelete.performClick(); idle()
        assertFalse("丙项" in texts(watermarkView(camera)).joinToString())
        // A new camera screen must still have the move and the deletion, which shows both were
        // stored.
        val again = texts(watermarkView(camera())).joinToString()
        assertTrue("乙项" in again && "丙项" !in again)
    }

    /** Runs [block] with the location stand-in's fix near Tian'anmen and location allowed. */
    private fun withFix(block: (fix: File) -> Unit) {
        // The block gets the file, so a test can write new coordinates into it while it runs.
        val fix = File.createTempFile("fix", ".properties").apply { writeText("latitude=39.9092\nlongitude=116.4040\n") }
        // The system property points to the file; the `finally` below clears the property even
        // when the test fails.
        System.setProperty("baidu.location.fix", fix.path)
        val app = RuntimeEnvironment.getApplication() as MainApp
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The privacy flag is stored as accepted before `initializeAfterPrivacyConsent` runs.
        MmkvStore.mmkv.encode("privacyPolicy", true)
        app.initializeAfterPrivacyConsent()
        try { block(fix) } finally { System.clearProperty("baidu.location.fix") }
    }

    /** A new camera screen, once the location stand-in's fix (delivered from its own thread) has reached the watermark. */
    private fun locatedCamera(): CameraFragment = camera().also { camera ->
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms for at most 20 seconds, running the main looper each round; on timeout
        // it returns the camera with its location still empty.
        while (camera.watermarkInfoViewModel.currentInfoData.value!!.location!!.value.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20); idle()
        }
    }

    /**
     * The places sheet is opened from the settings sheet's `地点` row.
     */
    private fun openPlaces(camera: CameraFragment): LocationDialogFragment {
        val settings = openSettings(camera)
        row(settings, "地点").findViewById<View>(ViewIds.contentLayout)!!.performClick(); idle()
        // `shown` gets its type from the return type of `openPlaces`.
        return shown(settings.childFragmentManager)
    }

    @Test
    fun aPlacePickedFromTheNearbyListStaysTheAddressWhenTheSheetOpensAgainAndOnANewCameraScreen() = withFix { fix ->
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val places = openPlaces(camera)
        val list = places.binding.recyclerView
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Reads the name of the second nearby place before tapping it, for comparison later.
        val picked = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(ViewIds.tvLocation)!!.text.toString()
        list.tap(1)
        // The sheet locates afresh each time it opens, on this camera screen and on a new one; the pick stays.
        fun reopenedKeepsThePick(screen: CameraFragment) {
            openPlaces(screen).binding.closeLayout.performClick(); idle()
            assertTrue(texts(watermarkView(screen)).any { it.endsWith(picked) })
        }
        reopenedKeepsThePick(camera)
        // A new camera screen must first get a fix; the pick is kept even then, because the fix
        // has not moved.
        reopenedKeepsThePick(locatedCamera())
        // Far from where it was picked, the pick gives way to the fix's own address.
        fix.writeText("latitude=31.2451\nlongitude=121.4978\n")
        // Where the new coordinates land, the nearest place in the place table is the address
        // expected.
        val nearest = PlaceTable.nearest(LatLng(31.2451, 121.4978))!!.name
        val shown = texts(watermarkView(locatedCamera()))
        assertTrue(shown.none { picked in it } && shown.any { it.endsWith(nearest) })
    }

    @Test
    fun aPlaceChosenInTheSearchDialogBecomesTheWatermarkAddress() = withFix {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val places = openPlaces(camera)
        places.binding.searchLayout.performClick(); idle()
        val search = shown<SearchLocationDialogFragment>(places.childFragmentManager)
        search.binding.searchInput.setText("故宫"); idle()
        search.binding.recyclerView.tap(0)
        // The chosen search result must be stored exactly as the location value and shown in the
        // watermark.
        assertEquals("故宫博物院", camera.watermarkInfoViewModel.currentInfoData.value!!.location!!.value)
        assertTrue(texts(watermarkView(camera)).any { "故宫博物院" in it })
    }
}
