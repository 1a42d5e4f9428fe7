/*
 * Binds the stitch layout dialog's views into typed fields: the root plus 29 children found by id.
 * inflate builds the layout and passes its root to bind. bind looks up each child in a fixed
 * order, casts it to the exact widget class its field declares, and builds the holder only after
 * every lookup has succeeded. The first id that is not found stops the search and causes an
 * exception naming that id, so callers either get a holder with every field set or no holder at
 * all. The fields are final and are fixed once constructed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.StitchLayoutPreviewView;
import com.braviro.photo.watermark_camera.view.switchbutton.SwitchButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StitchLayoutDialog implements ViewBinding {
  /**
   * The inflated top view that getRoot returns; bind casts it rather than looking it up.
   */
  public final LinearLayout root;

  /**
   * Declared as TextView although named as a button; bind casts it to TextView, and that same type
   * holds for btnIncrease.
   */
  public final TextView btnDecrease;

  public final TextView btnIncrease;

  public final FrameLayout closeLayout;

  public final LinearLayout columnOptionsContainer;

  /**
   * Typed EditText, so bind's cast needs the layout to provide an EditText or a subclass of it
   * under this id.
   */
  public final EditText etHeaderText;

  public final LinearLayout featuredFirst;

  public final TextView featuredHint;

  public final FrameLayout headerInputContainer;

  public final LinearLayout headerOption;

  public final LinearLayout optionDouble;

  public final LinearLayout optionQuadruple;

  public final LinearLayout optionSingle;

  public final LinearLayout optionTriple;

  /**
   * The five preview fields use the custom StitchLayoutPreviewView type, and bind casts each found
   * view to it.
   */
  public final StitchLayoutPreviewView previewDouble;

  public final StitchLayoutPreviewView previewFeatured;

  public final StitchLayoutPreviewView previewQuadruple;

  public final StitchLayoutPreviewView previewSingle;

  public final StitchLayoutPreviewView previewTriple;

  public final LinearLayout saveIndividualOption;

  /**
   * Bound from the id scroll_view, whose spelling differs from this field name.
   */
  public final ScrollView scrollView;

  /**
   * switchHeader and switchSaveIndividual are both typed as the custom SwitchButton class.
   */
  public final SwitchButton switchHeader;

  public final SwitchButton switchSaveIndividual;

  public final LinearLayout targetCountOption;

  public final TextView tvDouble;

  public final TextView tvFeatured;

  public final TextView tvQuadruple;

  public final TextView tvSingle;

  public final TextView tvTargetCount;

  public final TextView tvTriple;

  /**
   * Parameters are positional and many share a type, for example nine TextView parameters, so
   * swapped arguments of the same type still compile and bind views to the wrong fields. The order
   * here must match the call in bind.
   */
  public StitchLayoutDialog(LinearLayout root, TextView btnDecrease,
      TextView btnIncrease, FrameLayout closeLayout,
      LinearLayout columnOptionsContainer, EditText etHeaderText,
      LinearLayout featuredFirst, TextView featuredHint,
      FrameLayout headerInputContainer, LinearLayout headerOption,
      LinearLayout optionDouble, LinearLayout optionQuadruple,
      LinearLayout optionSingle, LinearLayout optionTriple,
      StitchLayoutPreviewView previewDouble,
      StitchLayoutPreviewView previewFeatured,
      StitchLayoutPreviewView previewQuadruple,
      StitchLayoutPreviewView previewSingle, StitchLayoutPreviewView previewTriple,
      LinearLayout saveIndividualOption, ScrollView scrollView,
      SwitchButton switchHeader, SwitchButton switchSaveIndividual,
      LinearLayout targetCountOption, TextView tvDouble,
      TextView tvFeatured, TextView tvQuadruple, TextView tvSingle,
      TextView tvTargetCount, TextView tvTriple) {
    this.root = root;
    this.btnDecrease = btnDecrease;
    this.btnIncrease = btnIncrease;
    this.closeLayout = closeLayout;
    this.columnOptionsContainer = columnOptionsContainer;
    this.etHeaderText = etHeaderText;
    this.featuredFirst = featuredFirst;
    this.featuredHint = featuredHint;
    this.headerInputContainer = headerInputContainer;
    this.headerOption = headerOption;
    this.optionDouble = optionDouble;
    this.optionQuadruple = optionQuadruple;
    this.optionSingle = optionSingle;
    this.optionTriple = optionTriple;
    this.previewDouble = previewDouble;
    this.previewFeatured = previewFeatured;
    this.previewQuadruple = previewQuadruple;
    this.previewSingle = previewSingle;
    this.previewTriple = previewTriple;
    this.saveIndividualOption = saveIndividualOption;
    this.scrollView = scrollView;
    this.switchHeader = switchHeader;
    this.switchSaveIndividual = switchSaveIndividual;
    this.targetCountOption = targetCountOption;
    this.tvDouble = tvDouble;
    this.tvFeatured = tvFeatured;
    this.tvQuadruple = tvQuadruple;
    this.tvSingle = tvSingle;
    this.tvTargetCount = tvTargetCount;
    this.tvTriple = tvTriple;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static StitchLayoutDialog inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the layout root and not the parent; the manual
    // addView attaches it afterwards. This means attachToParent true requires a non-null parent.
    View root = inflater.inflate(LayoutRes.dialog_fragment_stitch_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StitchLayoutDialog bind(View rootView) {
    // Holds the id of the lookup in progress; after a break it names the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, and the order decides which id is reported when several views
      // are absent: a missing btnDecrease is reported even if tvTriple is also gone.
      id = ViewIds.btnDecrease;
      TextView btnDecrease = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnDecrease == null) {
        break missingId;
      }

      id = ViewIds.btnIncrease;
      TextView btnIncrease = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnIncrease == null) {
        break missingId;
      }

      // Each cast throws ClassCastException if the view found under an id has an incompatible
      // class. That is a separate failure from the missing-view exception.
      id = ViewIds.closeLayout;
      FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.columnOptionsContainer;
      LinearLayout columnOptionsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (columnOptionsContainer == null) {
        break missingId;
      }

      // The cast needs an EditText, so a plain TextView placed under this id would fail here.
      id = ViewIds.etHeaderText;
      EditText etHeaderText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etHeaderText == null) {
        break missingId;
      }

      id = ViewIds.featuredFirst;
      LinearLayout featuredFirst = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (featuredFirst == null) {
        break missingId;
      }

      id = ViewIds.featuredHint;
      TextView featuredHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (featuredHint == null) {
        break missingId;
      }

      id = ViewIds.headerInputContainer;
      FrameLayout headerInputContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerInputContainer == null) {
        break missingId;
      }

      id = ViewIds.headerOption;
      LinearLayout headerOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerOption == null) {
        break missingId;
      }

      // The four option rows are all LinearLayouts; bind checks them in the order double,
      // quadruple, single, triple.
      id = ViewIds.optionDouble;
      LinearLayout optionDouble = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionDouble == null) {
        break missingId;
      }

      id = ViewIds.optionQuadruple;
      LinearLayout optionQuadruple = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionQuadruple == null) {
        break missingId;
      }

      id = ViewIds.optionSingle;
      LinearLayout optionSingle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionSingle == null) {
        break missingId;
      }

      id = ViewIds.optionTriple;
      LinearLayout optionTriple = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionTriple == null) {
        break missingId;
      }

      // Each preview cast requires a StitchLayoutPreviewView or a subclass, so replacing it in the
      // layout with another view class breaks binding.
      id = ViewIds.previewDouble;
      StitchLayoutPreviewView previewDouble = (StitchLayoutPreviewView) ViewBindings.findChildViewById(rootView, id);
      if (previewDouble == null) {
        break missingId;
      }

      id = ViewIds.previewFeatured;
      StitchLayoutPreviewView previewFeatured = (StitchLayoutPreviewView) ViewBindings.findChildViewById(rootView, id);
      if (previewFeatured == null) {
        break missingId;
      }

      id = ViewIds.previewQuadruple;
      StitchLayoutPreviewView previewQuadruple = (StitchLayoutPreviewView) ViewBindings.findChildViewById(rootView, id);
      if (previewQuadruple == null) {
        break missingId;
      }

      id = ViewIds.previewSingle;
      StitchLayoutPreviewView previewSingle = (StitchLayoutPreviewView) ViewBindings.findChildViewById(rootView, id);
      if (previewSingle == null) {
        break missingId;
      }

      id = ViewIds.previewTriple;
      StitchLayoutPreviewView previewTriple = (StitchLayoutPreviewView) ViewBindings.findChildViewById(rootView, id);
      if (previewTriple == null) {
        break missingId;
      }

      id = ViewIds.saveIndividualOption;
      LinearLayout saveIndividualOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (saveIndividualOption == null) {
        break missingId;
      }

      // The id name scroll_view is the one the layout must use; renaming it in the layout without
      // changing this line makes binding fail with that id.
      id = ViewIds.scroll_view;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Cast to the custom SwitchButton; both switches must be that class in the layout.
      id = ViewIds.switchHeader;
      SwitchButton switchHeader = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
      if (switchHeader == null) {
        break missingId;
      }

      id = ViewIds.switchSaveIndividual;
      SwitchButton switchSaveIndividual = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
      if (switchSaveIndividual == null) {
        break missingId;
      }

      id = ViewIds.targetCountOption;
      LinearLayout targetCountOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (targetCountOption == null) {
        break missingId;
      }

      id = ViewIds.tvDouble;
      TextView tvDouble = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDouble == null) {
        break missingId;
      }

      id = ViewIds.tvFeatured;
      TextView tvFeatured = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFeatured == null) {
        break missingId;
      }

      id = ViewIds.tvQuadruple;
      TextView tvQuadruple = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQuadruple == null) {
        break missingId;
      }

      id = ViewIds.tvSingle;
      TextView tvSingle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSingle == null) {
        break missingId;
      }

      id = ViewIds.tvTargetCount;
      TextView tvTargetCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTargetCount == null) {
        break missingId;
      }

      // This is the last lookup; reaching past it means all 29 children were found.
      id = ViewIds.tvTriple;
      TextView tvTriple = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTriple == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after all child lookups, so a missing child is
      // reported before a wrong root type would be. The arguments follow the constructor's
      // declared order.
      return new StitchLayoutDialog((LinearLayout) rootView, btnDecrease, btnIncrease, closeLayout, columnOptionsContainer, etHeaderText, featuredFirst, featuredHint, headerInputContainer, headerOption, optionDouble, optionQuadruple, optionSingle, optionTriple, previewDouble, previewFeatured, previewQuadruple, previewSingle, previewTriple, saveIndividualOption, scrollView, switchHeader, switchSaveIndividual, targetCountOption, tvDouble, tvFeatured, tvQuadruple, tvSingle, tvTargetCount, tvTriple);
    }

    // Example: if only etHeaderText is absent, the lookups from btnDecrease through
    // columnOptionsContainer succeed, the break leaves id at ViewIds.etHeaderText, and the message
    // ends with that resource name.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
