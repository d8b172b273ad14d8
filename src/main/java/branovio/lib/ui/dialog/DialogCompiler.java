/*
 * Shared styling and guards for alert dialogs. setDialogConfig runs from AppAlertDialog's show
 * listener, after the platform has created the buttons and message view: it styles each button and
 * attaches a click handler that forwards to the given listener, restyles the message text, and for
 * AppAlertDialog inserts a hidden image view and spacer beside the message. canShow and show keep
 * a dialog from being shown twice or over a finishing activity, and Mode supplies localized prompt
 * text.
 */
package branovio.lib.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import branovio.R;
import branovio.lib.BaseActivity;
import branovio.lib.Lang;
import branovio.lib.activity.AlertPromptManager;
import branovio.lib.ui.params.LinearParams;

import java.util.HashMap;

public class DialogCompiler {

	/**
	 * Marks the inserted image view so a later show can detect it and not add another.
	 */
	private static final int IMAGE_VIEW = 340000543;

	@SuppressLint("ResourceType")
	static void setDialogConfig(final AlertPromptManager context, final AlertDialog dialog, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener neutralListener) {
		try {
			// Buttons are keyed by their BUTTON_ constant so each click handler knows which stored
			// listener to call.
			final HashMap<Integer, Button> array = new HashMap<Integer, Button>();
			array.put(AlertDialog.BUTTON_NEGATIVE, getButton(context, dialog, AlertDialog.BUTTON_NEGATIVE));
			array.put(AlertDialog.BUTTON_POSITIVE, getButton(context, dialog, AlertDialog.BUTTON_POSITIVE));
			array.put(AlertDialog.BUTTON_NEUTRAL, getButton(context, dialog, AlertDialog.BUTTON_NEUTRAL));
			for (final Integer key : array.keySet()) {
				final Button button = array.get(key);
				if (button != null) {
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Listeners always receive 0 as the which argument, not the button
							// constant, so they cannot tell buttons apart by it.
							switch (key) {
								case AlertDialog.BUTTON_NEGATIVE: {
									if (negativeListener != null)
										negativeListener.onClick(dialog, 0);
									break;
								}
								case AlertDialog.BUTTON_POSITIVE: {
									if (positiveListener != null)
										positiveListener.onClick(dialog, 0);
									break;
								}
								case AlertDialog.BUTTON_NEUTRAL: {
									if (neutralListener != null)
										neutralListener.onClick(dialog, 0);
									break;
								}
							}
						}
					});
				}
			}

			// The message view gets a 15dp top margin, centered gray 13dp text.
			TextView textView = ((TextView) dialog.findViewById(android.R.id.message));
			if (textView != null) {
				textView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{
						0, BaseActivity.toPx(15, context), 0, 0
				}));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.GRAY);
			}
			if (dialog instanceof AppAlertDialog)
				editView((AppAlertDialog) dialog, context, (textView != null ? textView.getParent() : null));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buttons absent from the dialog come back null and are skipped; negative is outlined gray,
	 * positive white on accent, neutral gray with its default background.
	 */
	private static Button getButton(final Activity context, final AlertDialog dialog, int key) {
		Button button = dialog.getButton(key);
		if (button != null) {
			switch (key) {
				case AlertDialog.BUTTON_NEGATIVE: {
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					button.setTextColor(Color.GRAY);
					button.setBackgroundResource(R.drawable.button_lite_outline_transparent);
					break;
				}
				case AlertDialog.BUTTON_POSITIVE: {
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					button.setTextColor(Color.WHITE);
					button.setBackgroundResource(R.drawable.button_accent);
					break;
				}
				case AlertDialog.BUTTON_NEUTRAL: {
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					button.setTextColor(Color.GRAY);
					break;
				}
			}
			button.setScaleX(0.9f);
			button.setScaleY(0.9f);
			// Changing the existing layout params in place sets the button height to 40dp.
			button.getLayoutParams().height = BaseActivity.toPx(40, context);
			button.setMinimumWidth(BaseActivity.toPx(80, context));
			button.setPadding(0, 0, 0, 0);
		}
		return button;
	}

	/**
	 * Appends the image view and a spacer to the message's parent once, then hands the image view
	 * to the dialog so any pending image resource is applied.
	 */
	private static void editView(AppAlertDialog dialog, AlertPromptManager context, ViewParent parent) {
		try {
			LinearLayout layout = (LinearLayout) parent;
			if (layout.findViewById(IMAGE_VIEW) != null)
				return;
			ImageView view = image(context);
			layout.addView(view);
			layout.addView(space(context));
			dialog.setImageView(view);
		} catch (Throwable e) {
		}
	}

	private static View space(Activity context) {
		Space space = new Space(context);
		space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
		return space;
	}

	private static ImageView image(AlertPromptManager context) {
		ImageView view = new ImageView(context);
		view.setId(IMAGE_VIEW);
		if (context.isMaterial) {
			view.setElevation(4);
		}
		int size = BaseActivity.toPx(70, context);
		int top = BaseActivity.toPx(20, context);
		view.setLayoutParams(LinearParams.get(size, size,
				new int[]{0, top, 0, top}, Gravity.CENTER));
		// Stays hidden until AppAlertDialog.checkImage finds a non-zero image resource.
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Each constant's toString gives the prompt text for that state; CUSTOM supplies no text of
	 * its own.
	 */
	public enum Mode {
		WAITING {
			@Override
			public String toString() {
				return Lang.PROMPT_CONNECTING.toString();
			}
		},
		INTERNET {
			@Override
			public String toString() {
				return Lang.PROMPT_INTERNET.toString();
			}
		},
		ERROR {
			@Override
			public String toString() {
				return Lang.PROMPT_ERROR.toString();
			}
		},
		CUSTOM {
			@Override
			public String toString() {
				return "";
			}
		}
	}

	/**
	 * False for a null dialog or context, a dialog already showing, or a finishing activity.
	 */
	static boolean canShow(Dialog dialog, Activity context) {
		return !(dialog == null || dialog.isShowing() || context == null || context.isFinishing());
	}

	public static void show(final Dialog dialog, final Activity context) {
		try {
			if (canShow(dialog, context)) dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
