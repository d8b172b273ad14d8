/*
 * Builds the consultation sheet entirely from views made in code. The constructor wraps an inner
 * vertical container in an outer transparent layout. init then appends to that container a header
 * with a back link, a line naming the other party, an optional row of three send buttons and one
 * block per valid package. Each send button calls back into the hosting ChatActivity, which hides
 * the sheet, checks the allowance and then picks or records a file. The container is kept in a
 * field so init can reach it after construction.
 */
package branovio.view.drag;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import branovio.Application;
import branovio.R;
import branovio.activity.ChatActivity;
import branovio.activity.RecordActivity;
import branovio.lib.BaseActivity;
import branovio.lib.activity.PermissionManager;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;
import branovio.lib.util.ImageTool;
import branovio.model.Doctor;
import branovio.model.History;
import branovio.model.SubscriptionPack;
import branovio.model.User;

/**
 * Bottom sheet of a consultation, opened from the chat: whom it is with, from the chat's attach
 * button what can be sent (an image or a video picked on the device, a voice note recorded by
 * RecordActivity, which hands its file back to ChatActivity as request 388), and, for each package
 * still in use, what is left of it. The constructor builds only an empty container; init fills it
 * and must run once.
 */
public class DashboardView extends DragView {

    /**
     * The inner container, assigned inside container() during construction; every row that init
     * adds goes here, not into the outer layout.
     */
    private LinearLayout layout;

    public DashboardView(BaseActivity activity) {
        // layout() calls container(), which sets the field as a side effect, so construction must
        // finish before init can add anything.
        super(activity);
        addView(layout());
    }

    private View layout() {
        // This local shadows the field layout; the field is set only inside container(), called
        // below.
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.color.transparent);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.addView(container());
        return layout;
    }

    private View container() {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, margin}));
        return layout;
    }

    /**
     * The chat's toolbar passes every purchased package and all true; a package of the chat's
     * package bar comes alone with all false. Packages no longer valid are left out. The
     * consultation's record (history) is not shown.
     */
    public void init(History history, User user, Doctor doctor, boolean all, SubscriptionPack[] packs) {
        // The heading tells the full list from a single package, so the toolbar case gets the
        // plural title.
        layout.addView(layer(all ? "بسته های مشاوره من" : "جزییات بسته مشاوره"));
        // A trainer consults the user; a user consults the doctor.
        layout.addView(note("مشاوره با " + (Application.isTrainer() ? user.getUsername() : doctor.getDoctor_name())));
        // Send buttons appear only in the full view for a non-trainer, and only when the sheet
        // sits in a ChatActivity, because their click handler casts context to it.
        if (all && !Application.isTrainer() && context instanceof ChatActivity) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, medium, medium}));
            row.addView(send("ارسال تصویر", ChatActivity.FileType.IMAGE));
            row.addView(send("ارسال ویدیو", ChatActivity.FileType.VIDEO));
            row.addView(send("پیام صوتی", ChatActivity.FileType.AUDIO));
            layout.addView(row);
        }
        // empty stays true when packs is null, has no entries or holds only invalid packages, and
        // then the no-active-package note ends the list. For example, three packages of which one
        // has expired and two are used up give only that note.
        boolean empty = true;
        // A null array is tolerated, and each entry is judged by isValid(), whose result depends
        // on init() having run on that entry.
        if (packs != null)
            for (SubscriptionPack pack : packs)
                if (pack.isValid()) {
                    // Each shown package gets a divider above it, so the first package is also set
                    // apart from the header or the buttons.
                    empty = false;
                    layout.addView(line());
                    layout.addView(pack(pack));
                }
        if (empty)
            layout.addView(note("بسته مشاوره فعالی وجود ندارد"));
    }

    public void init(History history, User user, Doctor doctor, boolean all, SubscriptionPack pack) {
        // Wraps the single package in a one-element array and runs the same path, so the same
        // validity filter and empty note apply.
        init(history, user, doctor, all, new SubscriptionPack[]{pack});
    }

    /**
     * One way of sending a file. A package that no longer allows this kind brings the chat's
     * offer to buy one instead.
     */
    private View send(String label, final ChatActivity.FileType type) {
        AppText text = new AppText(context);
        // Width 0 with weight 1 splits the row into equal parts, one for each of the three
        // buttons.
        text.setLayoutParams(LinearParams.get(0, big, 1f, new int[]{tiny, 0, tiny, 0}));
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.bold();
        text.setBackgroundResource(R.drawable.button_primary);
        text.setText(label);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because init builds these buttons only when context is a
                // ChatActivity.
                final ChatActivity chat = (ChatActivity) context;
                // The sheet closes before any check, so even a refused send leaves the user
                // looking at the chat.
                chat.hideSliding();
                // isSubscribed receives the FileType's ordinal, so reordering the enum constants
                // changes the number passed here.
                if (!chat.isSubscribed(type.ordinal())) {
                    chat.showSubscribeDialog();
                    return;
                }
                // The image and video pickers share this callback, which hands the chosen path and
                // the button's type to the chat's upload.
                ImageTool.ImageCallBack upload = new ImageTool.ImageCallBack() {
                    @Override
                    public void onResult(String path) {
                        chat.uploadFile(path, type);
                    }
                };
                if (type == ChatActivity.FileType.IMAGE)
                    ImageTool.pickImage(chat, upload);
                else if (type == ChatActivity.FileType.VIDEO)
                    ImageTool.pick(chat, "video/*", upload);
                else
                    chat.requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionManager.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            // Started on the chat itself, so the result returns to the chat's
                            // onActivityResult under this code, not to this view.
                            chat.startActivityForResult(new Intent(chat, RecordActivity.class), 388);
                        }

                        // Denial and dismissal do nothing: the sheet is already hidden, so the
                        // user is simply back in the chat.
                        @Override
                        public void onDenied() {
                        }

                        @Override
                        public void onDismissed() {
                        }
                    });
            }
        });
        return text;
    }

    private View layer(String title) {
        // A FrameLayout stacks the back link and the title in one row, so the title can sit at the
        // right edge over it.
        FrameLayout layer = new FrameLayout(context);
        layer.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, margin, 0}));
        layer.addView(clear());
        layer.addView(title(title));
        return layer;
    }

    private View clear() {
        AppClickableText clear = new AppClickableText(context, true);
        clear.setLayoutParams(FrameParams.get(WRAP_CONTENT, big, new int[]{0, 0, 0, 0}));
        clear.setTextColor(Color.parseColor("#CCCCCC"));
        clear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        clear.setIcon(margin, R.drawable.ic_chevron_left_gray);
        clear.setText("بازگشت");
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only hides the sheet; it does not finish the activity.
                context.hideSliding();
            }
        });
        return clear;
    }

    private View title(String title) {
        AppText text = new AppText(context);
        text.setMaxLines(1);
        // Right and vertically centred, so the title lines up opposite the back link in the shared
        // frame.
        text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        text.bold();
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setText(title);
        return text;
    }

    private View note(String value) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, medium}));
        // Two lines at most, so a long name is cut off rather than pushing the packages down.
        text.setMaxLines(2);
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setText(value);
        return text;
    }

    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, line));
        view.setBackgroundResource(R.color.lite);
        return view;
    }

    /**
     * The package's name, then what is left of each allowance and of its days. A package without
     * an expiry has no day limit.
     */
    private View pack(SubscriptionPack pack) {
        // A local layout again shadows the field, so the rows go into this block and the block
        // then goes into the container.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, medium, 0, medium}));

        AppText name = new AppText(context);
        name.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, small}));
        name.setGravity(Gravity.RIGHT);
        name.setTextColor(parseColor(R.color.fontColor));
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        name.bold();
        // Reads the name from sub_package; isValid() in init has already ruled out a null
        // sub_package for every pack shown.
        name.setText(pack.getSub_package().getPackage_name());
        layout.addView(name);

        // These counts are what init() left after subtracting use, never below zero: a
        // 500-character package with 620 used shows 0.
        layout.addView(row("پیام متنی باقیمانده:", pack.getPackage_character() + " کاراکتر"));
        layout.addView(row("تصویر باقیمانده:", pack.getPackage_image() + " عدد"));
        layout.addView(row("پیام صوتی باقیمانده:", pack.getPackage_voice() + " عدد"));
        layout.addView(row("ویدیو باقیمانده:", pack.getPackage_video() + " عدد"));
        // Otherwise the value is the day count rounded up, so 36 hours left gives ceil(1.5) = 2
        // days.
        layout.addView(row("مدت باقیمانده:", pack.getPackage_remain() == null ? "نامحدود" : pack.getPackage_remain() + " روز"));
        return layout;
    }

    /**
     * A label on the right and its value on the left, in one frame.
     */
    private View row(String label, String value) {
        // Label and value are pinned to opposite edges of one frame rather than sized by weights.
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, tiny, 0, tiny}));

        AppText labelText = new AppText(context);
        labelText.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        labelText.setMaxLines(1);
        labelText.setTextColor(Color.GRAY);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        labelText.setText(label);
        frame.addView(labelText);

        AppText valueText = new AppText(context);
        valueText.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        valueText.setMaxLines(1);
        valueText.setTextColor(Color.DKGRAY);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueText.bold();
        valueText.setText(value);
        frame.addView(valueText);
        return frame;
    }
}
