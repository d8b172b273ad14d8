/*
 * An AlertDialog subclass that restyles itself each time it is shown and keeps its button
 * callbacks itself, handing them to DialogCompiler.setDialogConfig from a show listener installed
 * at construction. It can show an optional image above the message, replace its content with a
 * clickable list (flat or grouped by key), and report byte progress in a progress view found
 * inside the current content view. setView records that view so setProgress can find its progress
 * widgets later; show only proceeds when DialogCompiler.canShow allows it.
 */
package branovio.lib.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import branovio.R;
import branovio.lib.BaseActivity;
import branovio.lib.activity.AlertPromptManager;
import branovio.lib.ui.AppProgress;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppText;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AppAlertDialog extends AlertDialog {

	private CharSequence message;
	private TextView progressText;
	private ImageView imageView;
	private int imageResource;
	private AlertPromptManager context;
	private AppProgress appProgress;

	// Uses the R.style.Dialog theme; the other constructor takes an explicit theme.
	public AppAlertDialog(AlertPromptManager context) {
		super(context, R.style.Dialog);
		init(context);
	}

	public AppAlertDialog(@NonNull AlertPromptManager context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	private void init(AlertPromptManager context) {
		this.context = context;
		// Passing null still installs the wrapping show listener, so styling and button wiring run
		// on every show even if the caller never sets a listener.
		setOnShowListener(null);
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		checkImage();
	}

	// Wraps the caller's listener so DialogCompiler configures the buttons and image slot first;
	// the three stored listeners are read at show time, so buttons set before show take effect.
	@Override
	public void setOnShowListener(OnShowListener listener) {
		super.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				DialogCompiler.setDialogConfig(AppAlertDialog.this.context, AppAlertDialog.this, AppAlertDialog.this.negativeListener, AppAlertDialog.this.positiveListener, AppAlertDialog.this.neutralListener);
				if (listener != null)
					listener.onShow(dialog);
			}
		});
	}

	public interface CallBack {
		void onSelect(int index);
	}

	public interface CallBackMap {
		void onSelect(String key, int index);
	}

	// Kept here instead of in the platform button, because setDialogConfig replaces each button's
	// click handler with one that calls these; the stock dismiss-on-click then no longer runs, so
	// a listener must dismiss the dialog itself if needed.
	private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeListener = listener;
		// A null platform listener is passed because the real one is stored above and attached on
		// show.
		setButton(AlertDialog.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveListener = listener;
		setButton(AlertDialog.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
	}

	public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		neutralListener = listener;
		setButton(AlertDialog.BUTTON_NEUTRAL, text, (DialogInterface.OnClickListener) null);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		// One flag controls both back-key cancel and touch-outside cancel.
		super.setCanceledOnTouchOutside(cancelable);
	}

	@Override
	public void show() {
		if (DialogCompiler.canShow(this, context))
			super.show();
	}

	/////////////////////////////////////////////////
	private CallBack callBack;
	private CallBackMap callBackMap;

	// Called by DialogCompiler.editView with the image view it adds on show; applies any resource
	// set earlier and refreshes the message.
	public final void setImageView(@NonNull ImageView view) {
		if (view == null) {
			return;
		}
		imageView = view;
		imageView.setImageResource(imageResource);
		checkImage();
	}

	public final void setImageResource(int resId) {
		imageResource = resId;
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
		checkImage();
	}

	// Without a visible image the message gets two trailing newlines for extra space below it;
	// with one, the image view is made visible and the message is left as is. A null message stays
	// null.
	private void checkImage() {
		if (imageResource == 0 || imageView == null) {
			super.setMessage(message == null ? null : message + "\n\n");
		} else {
			imageView.setVisibility(View.VISIBLE);
			super.setMessage(message);
		}
	}

	// Copies the list into an array in the same order and delegates.
	public void setList(ArrayList<String> array, CallBack callBack) {
		String[] list = new String[array.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = array.get(i);
		}
		setList(list, callBack);
	}

	// Builds a vertical layout with a 1px divider before and after each row and a 20dp spacer at
	// the end, then makes it the dialog content; a null array keeps the old content but still
	// replaces the callback.
	public void setList(String[] array, CallBack callBack) {
		this.callBack = callBack;
		if (array != null) {
			LinearLayout vertical = new LinearLayout(this.context);
			vertical.setOrientation(LinearLayout.VERTICAL);
			vertical.addView(line());
			for (int i = 0; i < array.length; i++) {
				vertical.addView(item(i, array));
				vertical.addView(line());
			}
			vertical.addView(space());
			setView(vertical);
		}
	}

	// Each key gets a header row followed by its item rows and one divider; groups appear in
	// HashMap iteration order, which is unspecified, so group order can differ from insertion
	// order.
	public void setList(HashMap<String, String[]> map, CallBackMap callBackMap) {
		this.callBackMap = callBackMap;
		if (map != null) {
			LinearLayout vertical = new LinearLayout(this.context);
			vertical.setOrientation(LinearLayout.VERTICAL);
			vertical.addView(line());
			for (String key : map.keySet()) {
				vertical.addView(tag(key));
				String[] array = map.get(key);
				for (int i = 0; i < array.length; i++) {
					vertical.addView(item(key, i, map.get(key)));
				}
				vertical.addView(line());
			}
			vertical.addView(space());
			setView(vertical);
		}
	}

	private View tag(final String key) {
		final int PADDING = BaseActivity.toPx(15, context);
		AppText text = new AppText(context);
		text.setTextColor(Color.GRAY);
		text.setSingleLine();
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, PADDING * 3));
		text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		text.setBackgroundResource(BaseActivity.selectableBackground(context));
		text.setText(key);
		text.setPadding(PADDING, 0, PADDING, 0);
		return text;
	}

	// Grouped rows are shorter (30dp high against 45dp for flat rows) and indented twice as far; a
	// click reports the group key and the position within that group.
	private View item(final String key, final int index, final String[] array) {
		final int PADDING = BaseActivity.toPx(15, context);
		AppText text = new AppText(context);
		text.setTextColor(Color.DKGRAY);
		text.setSingleLine();
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, PADDING * 2));
		text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		text.setBackgroundResource(BaseActivity.selectableBackground(context));
		text.setText(array[index]);
		text.setPadding(PADDING * 2, 0, PADDING * 2, 0);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBackMap != null)
					callBackMap.onSelect(key, index);
			}
		});
		return text;
	}

	private View space() {
		Space space = new Space(this.context);
		int height = BaseActivity.toPx(20, context);
		space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return space;
	}

	private View line() {
		View view = new View(this.context);
		view.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, BaseActivity.toPx(1, context)));
		view.setBackgroundResource(R.color.white);
		return view;
	}

	// Flat row: a click reports only its index, through callBack.
	private View item(final int index, final String[] array) {
		final int PADDING = BaseActivity.toPx(15, context);
		AppText text = new AppText(context);
		text.setTextColor(Color.DKGRAY);
		text.setSingleLine();
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, PADDING * 3));
		text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		text.setBackgroundResource(BaseActivity.selectableBackground(context));
		text.setText(array[index]);
		text.setPadding(PADDING, 0, PADDING, 0);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null)
					callBack.onSelect(index);
			}
		});
		return text;
	}
	/////////////////////////////////////////////////

	public void setProgress(long current, long total) {
		// The progress bar and text are looked up once by fixed ids in the current content view
		// and cached; if either is missing the call does nothing.
		try {
			if (currentView == null) {
				return;
			} else if (appProgress == null) {
				appProgress = (AppProgress) this.currentView.findViewById(5418745);
				if (appProgress == null) {
					return;
				}
			}
			if (progressText == null) {
				progressText = (TextView) this.currentView.findViewById(6668745);
				if (progressText == null) {
					return;
				}
			}
			// Percentage of total, truncated; e.g. current 512000 and total 2500000 give 20.
			int value = (int) ((current * 100f) / (total * 1f));
			appProgress.setProgress(value);

			// Decimal thresholds, truncated: 512000 is shown as 512 with the kilo suffix, 2500000
			// as 2 with the mega suffix, and 1000 or less as raw bytes.
			String currentText;
			if (current > 1000000) {
				currentText = (current / 1000000) + " " + "مگابایت";
			} else
				currentText = (current > 1000 ? ((current / 1000) + " " + "کیلوبایت") : (current + " " + "بایت"));

			String totalText;
			if (total > 1000000) {
				totalText = (total / 1000000) + " " + "مگابایت";
			} else
				totalText = (total > 1000 ? ((total / 1000) + " " + "کیلوبایت") : (total + " " + "بایت"));
			progressText.setText(currentText + " / " + totalText);
		} catch (Throwable e) {
		}
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		// Stored so setProgress searches the content the caller supplied.
		currentView = view;
	}

	private View currentView;
}
