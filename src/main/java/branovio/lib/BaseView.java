/*
 * Base RelativeLayout for screens hosted by a ViewManager subclass T. The constructor copies the
 * host's size metrics and material flag into fields, and most methods forward to the host: pixel
 * conversion, colors, ripples, typeface, and the wait and error dialogs and snackbars. Helpers
 * build status-bar and navigation-bar overlays and Space spacers. onBackPressed, fetch,
 * recheckUser and setRefreshing are no-op hooks for subclasses.
 */
package branovio.lib;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.google.gson.Gson;

import branovio.Application;
import branovio.R;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;

@SuppressLint("ViewConstructor")
public class BaseView<T extends ViewManager> extends RelativeLayout
  implements ViewManager.BackPressed {

  public static final Gson GSON = Application.GSON;

  /**
   * The size fields below are copied once in the constructor; the primitive ones do not follow
   * later changes on the host, while dimen refers to the host's own array.
   */
  public float[] dimen;
  public int h;
  public int w;
  public boolean isMaterial;
  public int toolbar_size;
  public int margin;
  public int medium;
  public int small;
  public int tiny;
  public int line;
  public int big;
  /**
   * Fixed at 2 by the constructor; subclasses may change it.
   */
  public int span;
  public T context;
  /**
   * ids for generated child views
   */
  public static final int VIEW = 65841;
  public static final int CLICK = 2000882;
  public static final int ICON = 200000882;
  public static final int TEXT = 408636;
  public static final int LABEL = 514514;
  public static final int CONTROLLER = 697845;
  public static final int TITLE = 65403686;
  public static final int BACK = 65991666;
  public static final int LAYOUT = 51484514;
  public static final int COUNTER = 6979995;
  public static final int CHECK_BOX = 65413633;
  public static final int TV = 654086;
  public static final int DISCOUNT = 659916;
  public static final int FAVORITE = 651116;
  public static final int PRICE = 651114;
  public static final int TABS = 5146514;
  public static final int DESCRIPTION = 65198333;
  public static final int AVATAR = 65408636;
  public static final int IMAGE = 65402636;
  public static final int CARD = 65402633;
  public static final int HEADER = 99666201;
  public static final int FOOTER = 99666202;
  public static final int FUNCTION = 99666203;
  public static final int DETAIL = 99666204;
  public static final int NAVIGATION = 45334355;
  public static final int STATUS = 45334353;
  public static final int PROGRESS = 6661666;
  public static final int SEARCH = 6481888;

  /**
   * Copies the host's metrics and keeps the host as context, so the forwarding methods below act
   * on that activity.
   */
  public BaseView(T context) {
    super(context);

    toolbar_size = context.toolbar_size;
    isMaterial = context.isMaterial;
    margin = context.margin;
    medium = context.medium;
    dimen = context.dimen;
    small = context.small;
    tiny = context.tiny;
    line = context.line;
    big = context.big;
    this.context = context;

    span = 2;
  }

  public final int toPx(float value) {
    return context.toPx(value);
  }

  public final int parseColor(int colorId) {
    return context.parseColor(colorId);
  }

  public final String string(int stringId) {
    return context.getResources().getString(stringId);
  }

  public final Drawable ripple() {
    return context.rippleBackground();
  }

  public final Drawable ripple(int color) {
    return context.rippleBackground(color);
  }

  public final Drawable wideRipple() {
    return context.rippleWideBackground();
  }

  public final Drawable wideRipple(int color) {
    return context.rippleWideBackground(color);
  }

  public final int selectableBackground() {
    return context.selectableBackground();
  }

  public final Typeface typeface() {
    return context.getTypeface();
  }

  public final View fadeOnNavigation() {
    return fadeOnNavigation(0);
  }

  /**
   * Full-width overlay whose height is the host's navigation-bar size, aligned to the parent's
   * bottom. Color 0 selects R.color.fade, and any other value is used as a background resource id;
   * material hosts raise it with elevation 2.
   */
  public final View fadeOnNavigation(int color) {
    View view = new View(context);

    view.setId(NAVIGATION);
    if (isMaterial)
      view.setElevation(2);

    view.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
      context.getNavigationBarSize(),
      ALIGN_PARENT_BOTTOM));

    if (color == 0)
      view.setBackgroundResource(R.color.fade);
    else
      view.setBackgroundResource(color);
    return view;
  }

  public final View fadeOnStatus() {
    return fadeOnStatus(0);
  }

  /**
   * On Android M and later, color 0 leaves the overlay without a background; on older versions
   * color 0 falls back to R.color.fade.
   */
  public final View fadeOnStatus(int color) {
    View view = new View(context);

    view.setId(STATUS);
    if (isMaterial)
      view.setElevation(2);

    view.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
      context.getStatusBarSize(),
      ALIGN_PARENT_TOP));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (color != 0)
        view.setBackgroundResource(color);
    } else {
      if (color == 0)
        view.setBackgroundResource(R.color.fade);
      else
        view.setBackgroundResource(color);
    }
    return view;
  }

  /**
   * @return true if the back press was consumed
   */
  @Override
  public boolean onBackPressed() {
    return false;
  }

  public void recheckUser() {
  }

  public void fetch() {

  }

  public void setRefreshing(boolean forUpdate) {

  }

  public final View spaceH() {
    return appSpace(1, false);
  }

  public final View spaceH(float space) {
    return appSpace(space, false);
  }

  public final View spaceV() {
    return appSpace(1, true);
  }

  public final View spaceV(float space) {
    return appSpace(space, true);
  }

  /**
   * spaceV and spaceH differ only in swapping the first two arguments of LinearParams.get, and
   * both pass space as the third, with a default of 1.
   */
  private View appSpace(float space, boolean vertical) {
    Space s = new Space(context);

    if (vertical)
      s.setLayoutParams(LinearParams.get(1, 0, space));
    else
      s.setLayoutParams(LinearParams.get(0, 1, space));

    return s;
  }

  /**
   * These wrappers forward to the host, so dialogs and snackbars belong to the hosting activity
   * and not to the view.
   */
  public final void showWait() {
    context.showWait();
  }

  public final void hideDialog() {
    context.hideDialog();
  }

  public final void showError(ResultInterface error, String message) {
    context.showError(error, message);
  }

  public final void showConnection(ResultInterface error) {
    context.showConnection(error);
  }

  public final void showWaitSnack() {
    context.showWaitSnack();
  }

  public final void hideSnack() {
    context.hideSnack();
  }

  public final void showErrorSnack(ResultInterface error, String message) {
    context.showErrorSnack(error, message);
  }

  public final void showConnectionSnack(ResultInterface error) {
    context.showConnectionSnack(error);
  }
}
