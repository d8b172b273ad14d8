/*
 * Renders a list of Chat messages in a RecyclerView, building every row in code instead of from
 * XML and finding the parts again through the integer ID constants below. There are two view
 * types, messages sent from this side and messages from the other side, and their layouts are
 * mirror images. onBindViewHolder picks one of four displays for a message: the WELCOME post,
 * plain text, an image, or an audio/video attachment that moves between download, progress and
 * play states. Downloads run through AndroidNetworking. Progress is written into the Chat object
 * and the row is redrawn with notifyItemChanged, and each finished file path is stored under ROM
 * plus the link so isExist can find it later. Tapping an image collects every distinct image
 * attachment and passes them through AppInstance to the image slider screen.
 */
package branovio.adaptor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import branovio.Application;
import branovio.R;
import branovio.activity.ChatActivity;
import branovio.activity.ChatActivity.FileType;
import branovio.activity.ImageSliderActivity;
import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.lib.activity.PermissionManager;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppText;
import branovio.lib.util.DateHelper;
import branovio.lib.util.ImageTool;
import branovio.model.Chat;
import branovio.model.Doctor;
import branovio.model.History;
import branovio.model.InternalChat;
import branovio.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class ChatAdaptor extends RecyclerView.Adapter<ChatAdaptor.Holder> {
	/**
	 * View IDs shared by the builders, which call setId, and Holder, which calls findViewById.
	 * Lookups are scoped to one row, so the same ID can appear in every row. LAYOUT is set on two
	 * views in the same row, and Holder's note explains which one it finds.
	 */
	public static final int LAYOUT = 51484514;
	public static final int CARD = 65402633;
	public static final int HEADER = 99666201;
	public static final int FUNCTION = 99666203;
	public static final int DETAIL = 99666204;
	public static final int LABEL = 514514;
	public static final int TITLE = 65403686;
	public static final int DESCRIPTION = 65198333;
	public static final int DATE = 5045146;
	public static final int ICON = 200000882;
	public static final int IMAGE = 65402636;
	public static final int FILE = 5664181;
	public static final int PROGRESS = 6481888;
	public static final int APP_BTN = 654181;
	/**
	 * Dimension values copied once from ChatActivity in the constructor, so the builders don't
	 * have to reach back into the activity for every view.
	 */
	public int medium;
	public int big;
	public float[] dimen;
	public int small;
	public int tiny;
	public int toolbar_size;
	public int margin;
	public boolean isMaterial;
	public int line;
	
	/**
	 * The activity is used both as the view context and for permissions, error dialogs, navigation
	 * and startActivity.
	 */
	private ChatActivity context;
	/**
	 * Held by reference, not copied. Download callbacks use list.indexOf(chat) to find the row to
	 * redraw, so the Chat objects must stay in this list.
	 */
	private ArrayList<Chat> list;
	/**
	 * Captured once when the adapter is created. onBindViewHolder compares against both values to
	 * decide between a time-only label and a full date.
	 */
	private int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Minimum bubble size of 150 by 40, converted by toPx. toolbar_size + min_width also sets the
	 * fixed width of image and file blocks.
	 */
	private int min_width, min_height;
	private Doctor doctor;
	private User user;
	/**
	 * View types returned by getItemViewType and passed to box() to choose the mirrored layout.
	 */
	private static final int OTHER = 0;
	private static final int ME = 1;
	
	public ChatAdaptor(ChatActivity context, ArrayList<Chat> list, History history, Doctor doctor, User user) {
		this.context = context;
		this.list = list;
		this.doctor = doctor;
		this.user = user;
		
		toolbar_size = context.toolbar_size;
		isMaterial = context.isMaterial;
		margin = context.margin;
		medium = context.medium;
		dimen = context.dimen;
		small = context.small;
		tiny = context.tiny;
		line = context.line;
		big = context.big;
		
		// toPx is called with 150 and 40, and the results are kept in pixels for the layout params
		// below.
		min_width = context.toPx(150);
		min_height = context.toPx(40);
	}
	
	@Override
	public int getItemViewType(int position) {
		return list.get(position).isFromMe() ? ME : OTHER;
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty rather than throwing.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
		return new Holder(createView(type));
	}
	
	private View createView(int type) {
		return chatItem(type);
	}
	
	/**
	 * -1 and -2 are the platform MATCH_PARENT and WRAP_CONTENT values. The bubble sits inside a
	 * full-width row so its gravity can push it to either side.
	 */
	private View chatItem(int type) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(LinearParams.get(-1, -2));
		
		layout.addView(box(type));
		
		return layout;
	}
	
	/**
	 * Mine uses the chat_me background and right gravity, others use chat_them and left gravity.
	 * The margin arrays are mirrors of each other, so the wider big + medium gap falls on the side
	 * opposite the sender.
	 */
	private View box(int type) {
		boolean isMine = type == ME;
		
		FrameLayout layout = new FrameLayout(context);
		layout.setId(CARD);
		
		if (isMine) {
			layout.setBackgroundResource(R.drawable.chat_me);
			layout.setLayoutParams(LinearParams.get(-2, -2, new int[]{big + medium, medium, margin - small, medium}, Gravity.RIGHT));
		} else {
			layout.setBackgroundResource(R.drawable.chat_them);
			layout.setLayoutParams(LinearParams.get(-2, -2, new int[]{margin - small, medium, big + medium, medium}, Gravity.LEFT));
		}
		
		// The date and status-icon strip is built here but added last to layout3, so it sits below
		// whatever content the message shows.
		FrameLayout layout2 = new FrameLayout(context);
		layout2.setId(LAYOUT);
		layout2.setLayoutParams(LinearParams.get(-1, -2));
		layout2.addView(text(DATE, isMine));
		layout2.addView(icon(isMine));
		
		LinearLayout layout3 = new LinearLayout(context);
		layout3.setOrientation(LinearLayout.VERTICAL);
		layout3.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, medium, medium, medium}));
		layout3.setMinimumWidth(min_width);
		layout3.setMinimumHeight(min_height);
		
		// Child order matters. Holder's findViewById walks children in this order, which decides
		// which LAYOUT-tagged view it gets.
		layout3.addView(text(TITLE, isMine));
		layout3.addView(emojiText(DESCRIPTION, isMine));
		layout3.addView(image(isMine));
		layout3.addView(file(isMine));
		layout3.addView(layout2);
		
		layout.addView(layout3);
		
		return layout;
	}
	
	/**
	 * The width is fixed at toolbar_size + min_width, and onBindViewHolder later sets the height
	 * from the attachment's aspect ratio. The view starts GONE and is shown only for IMAGE
	 * attachments.
	 */
	private View image(boolean isMine) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(LinearParams.get(-2, -2, 1));
		
		ImageView imageView = new ImageView(context);
		if (isMine) {
			imageView.setLayoutParams(FrameParams.get(toolbar_size + min_width, -2, new int[]{0, 0, medium, 0}));
		} else {
			imageView.setLayoutParams(FrameParams.get(toolbar_size + min_width, -2, new int[]{medium, 0, 0, 0}));
		}
		imageView.setId(IMAGE);
		imageView.setVisibility(View.GONE);
		
		layout.addView(imageView);
		
		return layout;
	}
	
	/**
	 * This attachment block stacks three views in one FrameLayout. A square button of size
	 * toolbar_size - medium sits on the outer edge. The progress bar and detail text are inset by
	 * that same size on the button's side so they never overlap it.
	 */
	private View file(boolean isMine) {
		FrameLayout layout = new FrameLayout(context);
		layout.setId(LAYOUT);
		if (isMine) {
			layout.setLayoutParams(LinearParams.get((toolbar_size + min_width), -2, new int[]{0, 0, medium, 0}, Gravity.RIGHT));
		} else {
			layout.setLayoutParams(LinearParams.get((toolbar_size + min_width), -2, new int[]{medium, 0, 0, 0}, Gravity.LEFT));
		}
		
		int size = toolbar_size - medium;
		
		FrameLayout function = new FrameLayout(context);
		function.setLayoutParams(FrameParams.get(size, size, Gravity.CENTER_VERTICAL | (isMine ? Gravity.RIGHT : Gravity.LEFT)));
		
		AppButton progress = new AppButton(context);
		progress.setId(FUNCTION);
		progress.setScale(.72f);
		progress.setLayoutParams(FrameParams.get(-1, -1));
		progress.setImageResource(R.mipmap.ic_file_download);
		
		// The horizontal style draws a fill bar. Its default maximum is 100, which matches the 0
		// to 100 percent that downloadFile stores.
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Elevation is set only when the activity reports isMaterial.
		if (isMaterial) {
			progressBar.setElevation(medium);
		}
		progressBar.setId(PROGRESS);
		if (isMine) {
			progressBar.setLayoutParams(FrameParams.get(-1, -2, new int[]{medium, 0, size, 0}, Gravity.CENTER_VERTICAL));
		} else {
			progressBar.setLayoutParams(FrameParams.get(-1, -2, new int[]{size, 0, medium, 0}, Gravity.CENTER_VERTICAL));
		}
		progressBar.setVisibility(View.GONE);
		
		AppText detail = new AppText(context);
		detail.setId(DETAIL);
		detail.setEllipsize(TextUtils.TruncateAt.END);
		detail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		detail.setMaxLines(3);
		if (isMine) {
			detail.setTextColor(Color.DKGRAY);
			detail.setGravity(Gravity.RIGHT);
			detail.setLayoutParams(FrameParams.get(-1, -2, new int[]{medium + small, 0, size, 0}, Gravity.CENTER_VERTICAL));
		} else {
			detail.setTextColor(Color.WHITE);
			detail.setGravity(Gravity.LEFT);
			detail.setLayoutParams(FrameParams.get(-1, -2, new int[]{size, 0, medium + small, 0}, Gravity.CENTER_VERTICAL));
		}
		detail.setVisibility(View.GONE);
		
		function.addView(progress);
		
		layout.addView(function);
		layout.addView(progressBar);
		layout.addView(detail);
		
		layout.setVisibility(View.GONE);
		
		return layout;
	}
	
	/**
	 * The status icon is medium + small square and aligned to the outer edge. The DATE text in the
	 * same strip takes the opposite edge.
	 */
	private View icon(boolean isMine) {
		int wrap = medium + small;
		ImageView imageView = new ImageView(context);
		imageView.setId(ICON);
		if (isMine) {
			imageView.setLayoutParams(FrameParams.get(wrap, wrap, new int[]{0, small, medium, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		} else {
			imageView.setLayoutParams(FrameParams.get(wrap, wrap, new int[]{medium, small, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		}
		return imageView;
	}
	
	/**
	 * EmojiTextView renders emoji at 25dp, converted to pixels. A limit of 1000 lines leaves long
	 * messages effectively uncut.
	 */
	private View emojiText(int id, boolean isMine) {
		EmojiTextView description = new EmojiTextView(context);
		description.setTypeface(context.getTypeface());
		description.setId(id);
		description.setEllipsize(TextUtils.TruncateAt.END);
		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		description.setEmojiSize(context.toPx(25));
		description.setMaxLines(1000);
		
		if (isMine) {
			description.setGravity(Gravity.RIGHT);
			description.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, medium, 0}, Gravity.RIGHT));
			description.setTextColor(Color.DKGRAY);
		} else {
			description.setGravity(Gravity.LEFT);
			description.setLayoutParams(LinearParams.get(-2, -2, new int[]{medium, small, 0, 0}, Gravity.LEFT));
			description.setTextColor(Color.WHITE);
		}
		return description;
	}
	
	/**
	 * Only DATE and TITLE get specific styling. Any other id returns a view with ellipsize set and
	 * nothing else.
	 */
	private View text(int id, boolean isMine) {
		AppText textView = new AppText(context);
		
		textView.setId(id);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		
		switch (id) {
			case DATE:
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				textView.setMaxLines(1);
				if (isMine) {
					textView.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, small, 0, 0}, Gravity.LEFT));
					textView.setTextColor(Color.GRAY);
				} else {
					textView.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, small, 0, 0}, Gravity.RIGHT));
					textView.setTextColor(0xFFEEEEEE);
				}
				break;
			case TITLE:
				textView.setGravity(Gravity.LEFT);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				textView.setMaxLines(2);
				textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
				if (isMine) {
					textView.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, medium, 0}, Gravity.RIGHT));
					textView.setTextColor(Color.TRANSPARENT);
				} else {
					textView.setLayoutParams(LinearParams.get(-2, -2, new int[]{medium, 0, 0, 0}, Gravity.LEFT));
					textView.setTextColor(Color.BLACK);
				}
				break;
		}
		
		return textView;
	}
	
	@Override
	public void onBindViewHolder(@NonNull Holder holder, final int position) {
		try {
			final Chat chat = list.get(position);
			
			holder.description.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			
			// The WELCOME post shows a fixed title and its message only. The status icon and date
			// are cleared, and attachment handling is skipped.
			if (chat.getPost_id() != null && chat.getPost_id().equals("WELCOME")) {
				holder.date.setText(" ");
				holder.icon.setImageResource(R.color.transparent);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText("قوانین و مقررات مشاوره پزشکی نمونه");
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(chat.getPost_message());
				
			} else {
				
				// A sender title appears only on the other side's messages.
				// Application.isTrainer() decides whether that is the user's username or the
				// doctor's name.
				if (chat.isFromMe()) {
					holder.title.setVisibility(View.GONE);
				} else {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(Application.isTrainer() ? user.getUsername() : doctor.getDoctor_name());
				}
				
				// Unsent messages show the pending icon. Sent messages of mine show received when
				// post_status is 1 and sent for any other value. The other side's messages show no
				// icon.
				if (chat.isSent()) {
					if (chat.isFromMe()) {
						if (chat.getPost_status() == 1) {
							holder.icon.setImageResource(R.drawable.chat_received);
						} else {
							holder.icon.setImageResource(R.drawable.chat_sent);
						}
					} else {
						holder.icon.setImageResource(R.color.transparent);
					}
				} else {
					holder.icon.setImageResource(R.drawable.chat_pending);
				}
				
				// A null or zero create_at gives a blank label. The year is compared as well as
				// the day, because DAY_OF_YEAR alone would treat the same date a year earlier as
				// today. For example, a message from today shows getTime(), and one from yesterday
				// goes through DateHelper.format.
				if (chat.getCreate_at() != null && chat.getCreate_at() != 0) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(chat.getCreate_at());
					if (c.get(Calendar.YEAR) == currentYear && c.get(Calendar.DAY_OF_YEAR) == currentDay) {
						holder.date.setText(chat.getTime());
					} else {
						holder.date.setText(DateHelper.format(chat.getCreate_at(), true));
					}
				} else {
					holder.date.setText(" ");
				}
				
				// A null type is treated the same as TEXT.
				if (chat.getAttachment().getType() == null || chat.getAttachment().getType().equals(FileType.TEXT.name())) {
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(chat.getPost_message());
				} else {
					if (chat.getAttachment().getType().equals(FileType.IMAGE.name())) {
						holder.image.setVisibility(View.VISIBLE);
						
						// Height is the attachment height scaled to the fixed display width W =
						// toolbar_size + min_width. For an 800x600 attachment with W = 400 px, the
						// height is 600 * 400 / 800 = 300 px. Float arithmetic keeps the division
						// from truncating early.
						holder.image.getLayoutParams().height = (int) (chat.getAttachment().getHeight() * 1f * (toolbar_size + min_width) / (chat.getAttachment().getWidth() * 1f));
						try {
							// A local copy at the attachment's path is preferred. If it is
							// missing, the image is loaded from the link.
							if (chat.getAttachment().getPath() != null && new File(chat.getAttachment().getPath()).exists()) {
								Picasso.get().load(new File(chat.getAttachment().getPath())).into(holder.image);
							} else {
								Picasso.get().load(chat.getAttachment().getLink()).into(holder.image);
							}
						} catch (Throwable t) {
							t.printStackTrace();
							holder.image.setImageResource(R.color.transparent);
						}
						
						// The listener captures this holder's chat. Every rebind installs a new
						// one, so a recycled holder opens the correct message.
						holder.image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								openImage(chat);
							}
						});
						
					} else {
						
						// Any attachment that is not TEXT, IMAGE or AUDIO gets the video label.
						String type;
						
						if (chat.getAttachment().getType().equals(FileType.AUDIO.name())) {
							type = "فایل صوتی";
						} else {
							type = "فایل ویدیویی";
						}
						
						holder.layout.setVisibility(View.VISIBLE);
						
						// There are three states. A local file shows the play icon and opens it.
						// An active download shows the progress bar and a close icon that cancels.
						// Otherwise a download prompt is shown.
						if (isExist(chat.getAttachment()) != null) {
							holder.progress.setVisibility(View.GONE);
							
							String s = type + "\nبرای اجرا شدن فایل لمس کنید";
							Spannable spanny = new SpannableString(s);
							// Both spans run from the newline to the end, so only the second line
							// is drawn at 11dip (the true argument means dip units) in light gray.
							spanny.setSpan(new AbsoluteSizeSpan(11, true), s.indexOf("\n"), s.length(), 0);
							spanny.setSpan(new ForegroundColorSpan(Color.LTGRAY), s.indexOf("\n"), s.length(), 0);
							holder.detail.setText(spanny);
							holder.detail.setVisibility(View.VISIBLE);
							
							holder.function.setImageResource(R.mipmap.play_file);
							
							View.OnClickListener listener = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openFile(chat);
								}
							};
							
							// The button and the whole attachment block share one listener, so
							// tapping anywhere on the block does the same thing.
							holder.function.setOnClickListener(listener);
							holder.layout.setOnClickListener(listener);
							
						} else if (chat.isDownloading()) {
							
							holder.detail.setVisibility(View.GONE);
							holder.progress.setVisibility(View.VISIBLE);
							holder.progress.setProgress(chat.getProgress());
							holder.function.setImageResource(R.drawable.ic_close_dark);
							
							View.OnClickListener listener = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										// forceCancel finds the request by the chat object, which
										// downloadFile passed to setTag. The state is then reset
										// and the row redrawn, so it returns to the download
										// prompt.
										AndroidNetworking.forceCancel(chat);
										chat.setDownloading(false);
										chat.setProgress(0);
										notifyItemChanged(list.indexOf(chat));
									} catch (Throwable t) {
										t.printStackTrace();
									}
								}
							};
							
							holder.function.setOnClickListener(listener);
							holder.layout.setOnClickListener(listener);
						} else {
							holder.progress.setVisibility(View.GONE);
							String s = type + "\nبرای دانلود فایل لمس کنید";
							Spannable spanny = new SpannableString(s);
							spanny.setSpan(new AbsoluteSizeSpan(11, true), s.indexOf("\n"), s.length(), 0);
							spanny.setSpan(new ForegroundColorSpan(Color.LTGRAY), s.indexOf("\n"), s.length(), 0);
							holder.detail.setText(spanny);
							holder.detail.setVisibility(View.VISIBLE);
							
							holder.function.setImageResource(R.mipmap.ic_file_download);
							
							View.OnClickListener listener = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Storage permission is requested before downloading. onDenied
									// and onDismissed do nothing, so the row stays in its
									// download-prompt state.
									context.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.PermissionCallBack() {
										@Override
										public void onGranted() {
											downloadFile(chat);
										}
										
										@Override
										public void onDenied() {
										
										}
										
										@Override
										public void onDismissed() {
										
										}
									});
								}
							};
							
							holder.function.setOnClickListener(listener);
							holder.layout.setOnClickListener(listener);
						}
					}
				}
				
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Looks up the row's views once, when the holder is created, so binding never searches the
	 * hierarchy again.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		private View layout;
		private TextView title, description, date, detail;
		private ImageView image, icon;
		private AppButton function;
		private ProgressBar progress;
		
		Holder(@NonNull View itemView) {
			super(itemView);
			
			// findViewById checks views depth first in child order. The file block comes before
			// the date strip inside layout3, so layout here is the attachment block, not the
			// date/icon strip.
			layout = itemView.findViewById(LAYOUT);
			progress = itemView.findViewById(PROGRESS);
			title = itemView.findViewById(TITLE);
			description = itemView.findViewById(DESCRIPTION);
			date = itemView.findViewById(DATE);
			image = itemView.findViewById(IMAGE);
			icon = itemView.findViewById(ICON);
			detail = itemView.findViewById(DETAIL);
			function = itemView.findViewById(FUNCTION);
		}
	}
	
	/**
	 * Resolves the local file through isExist and builds a content URI with ImageTool.getUri. It
	 * then opens the file with ACTION_VIEW, granting read and write access to the receiving app.
	 * If no local file exists, nothing happens. Failures, such as having no app to handle the
	 * type, are caught and printed.
	 */
	private void openFile(Chat chat) {
		try {
			String s = isExist(chat.getAttachment());
			if (s != null) {
				Uri path = ImageTool.getUri(context, new File(s));
				String mime = getMimeType(path.toString());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, mime);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.startActivity(intent);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * The MIME type comes only from the URL's extension. A wav type is reported as audio/mp3. An
	 * unknown extension returns null, which openFile passes on as the intent's type.
	 */
	private String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
			if (type != null && type.equalsIgnoreCase("audio/x-wav")) {
				type = "audio/mp3";
			}
		}
		return type;
	}
	
	/**
	 * Returns an absolute path only if a file really exists there, and null otherwise. The
	 * attachment's own path is checked first, then the path stored under ROM plus the link by
	 * onDownloadComplete. A hit from the stored path is copied into the attachment with setPath,
	 * so the next call takes the first branch.
	 */
	private String isExist(InternalChat chat) {
		if (chat.getPath() != null && chat.getPath().length() > 0) {
			File file = new File(chat.getPath());
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		}
		
		String s = BaseActivity.db(context).getString(ROM + chat.getLink(), null);
		if (s != null && s.length() > 0) {
			if (new File(s).exists()) {
				chat.setPath(s);
				return s;
			}
		}
		
		return null;
	}
	
	/**
	 * The key prefix shared by isExist and onDownloadComplete. Both must build the key as ROM plus
	 * the link for a stored path to be found.
	 */
	private static final String ROM = "som_dh";
	
	/**
	 * Strips directory parts, so an attachment name containing a path still produces a plain file
	 * name. A null name returns null, and the caller's string concatenation turns it into the text
	 * "null".
	 */
	private static String baseName(String name) {
		return name == null ? null : new File(name).getName();
	}
	
	/**
	 * The tapped image goes first, followed by every other IMAGE attachment in list order. The set
	 * drops repeated links. A chat with a null attachment type throws inside the loop and is
	 * skipped by the catch.
	 */
	private void openImage(Chat chat) {
		ArrayList<InternalChat> list = new ArrayList<>();
		HashSet<String> set = new HashSet<>();
		set.add(chat.getAttachment().getLink());
		list.add(chat.getAttachment());
		
		for (Chat chat1 : this.list) {
			try {
				if (chat1.getAttachment().getType().equals(FileType.IMAGE.name()) && !set.contains(chat1.getAttachment().getLink())) {
					set.add(chat1.getAttachment().getLink());
					list.add(chat1.getAttachment());
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		// Both the tapped image and the full list are set on the AppInstance singleton before
		// ImageSliderActivity is opened.
		AppInstance.getInstance().setBanner(chat.getAttachment());
		AppInstance.getInstance().setBannerList(list);
		context.redirect(ImageSliderActivity.class);
	}
	
	private void downloadFile(final Chat chat) {
		
		// Files go into a folder named after app_name at the root of external storage. mkdirs
		// creates it if it is missing.
		final File file = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));
		file.mkdirs();
		
		// The millisecond prefix keeps repeat downloads of the same name apart. For example,
		// clip.mp4 fetched twice gives two files such as 12345-clip.mp4 and 12399-clip.mp4.
		final String fileName = Calendar.getInstance().getTimeInMillis() + "-" + baseName(chat.getAttachment().getName());
		
		final String link = chat.getAttachment().getLink();
		
		// Tagging the request with the chat object lets the cancel listener in onBindViewHolder
		// stop it through forceCancel(chat).
		AndroidNetworking.download(link, file.getAbsolutePath(), fileName).setPriority(Priority.MEDIUM).setTag(chat).build().setDownloadProgressListener(new DownloadProgressListener() {
			@Override
			public void onProgress(long bytesDownloaded, long totalBytes) {
				
				// Converts bytes to a whole percentage. For example, 512 of 2048 bytes gives 0.25
				// * 100 = 25. Callbacks that repeat the stored percentage return early to avoid
				// needless redraws.
				int progress = (int) (1d * bytesDownloaded / (1d * totalBytes) * 100);
				
				try {
					if (chat.getProgress() == progress) {
						return;
					}
					
					// The first changed callback marks the chat as downloading, which switches the
					// row to its progress state on the next bind.
					chat.setDownloading(true);
					chat.setProgress(progress);
					
					if (progress > 0) {
						notifyItemChanged(list.indexOf(chat));
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}).startDownload(new DownloadListener() {
			@Override
			public void onDownloadComplete() {
				// Clears the downloading flag, records the new path on the attachment, and stores
				// it under ROM plus the link, so isExist's second lookup can find the file by
				// link. The row is then redrawn and shows the play state.
				try {
					chat.setDownloading(false);
					chat.setProgress(100);
					
					File downloadFile = new File(file, fileName);
					chat.getAttachment().setPath(downloadFile.getAbsolutePath());
					BaseActivity.db(context).edit().putString(ROM + link, downloadFile.getAbsolutePath()).apply();
					notifyItemChanged(list.indexOf(chat));
					
					
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			
			@Override
			public void onError(ANError error) {
				// onRetry only resets the chat to not downloading at 0 percent and redraws the
				// row. The user then sees the download prompt again and must tap to start a new
				// download.
				context.showError(new ResultClass() {
					@Override
					public void onRetry() {
						try {
							chat.setDownloading(false);
							chat.setProgress(0);
							notifyItemChanged(list.indexOf(chat));
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}, null);
			}
		});
	}
}
