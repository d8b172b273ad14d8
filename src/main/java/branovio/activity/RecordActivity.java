/*
 * A one-button recorder that switches on whether recorder is null: start opens a cache file and
 * hands its descriptor to a MediaRecorder, while stop and onDestroy both go through release.
 * release frees the recorder and the stream and nulls both, which returns the screen to its idle
 * state.
 */
package branovio.activity;

import android.graphics.Color;
import android.content.Intent;
import android.media.MediaRecorder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import branovio.R;
import branovio.lib.BaseActivity;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppText;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a voice note for the chat. The chat starts it for request 388 (the chat sheet's voice
 * button, once RECORD_AUDIO is granted); the first tap starts recording, the second stops it and
 * hands the file's path back as the result Intent's action, which ChatActivity uploads and sends.
 * Back throws the recording away.
 */
public class RecordActivity extends BaseActivity {

    /**
     * Non-null from start until release, and the click handler and onDestroy read it as "a
     * recording is in progress".
     */
    private MediaRecorder recorder;
    /**
     * The stream whose file descriptor the recorder writes into; release closes it after the
     * recorder is released.
     */
    private FileOutputStream out;
    /**
     * Kept after release, so stop can still return the path and onDestroy can still delete the
     * file.
     */
    private File file;
    private AppText state;
    private Button button;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.color.colorPrimary);

        state = new AppText(this);
        state.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, margin, margin, margin}));
        state.setGravity(Gravity.CENTER);
        state.setTextColor(Color.WHITE);
        state.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        state.setText("برای ضبط پیام صوتی دکمه را لمس کنید");
        layout.addView(state);

        button = new Button(this);
        button.setLayoutParams(LinearParams.get(-1, toPx(50F, this), new int[]{margin, margin, margin, margin}));
        button.setTextColor(Color.WHITE);
        button.setTypeface(getTypeface());
        button.setBackgroundResource(R.drawable.button_primary_outline_white);
        button.setText("شروع ضبط");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null)
                    start();
                else
                    stop();
            }
        });
        layout.addView(button);
        return layout;
    }

    private void start() {
        try {
            // The millisecond stamp gives each recording its own name in the cache folder, as
            // voice_<millis>.m4a.
            file = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
            out = new FileOutputStream(file);
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, all before prepare and start; any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
            recorder.start();
            state.setText("در حال ضبط ...");
            button.setText("پایان و ارسال");
        } catch (Throwable e) {
            e.printStackTrace();
            release();
            toast("ضبط صدا ممکن نشد");
        }
    }

    private void stop() {
        try {
            // MediaRecorder.stop throws when no audio data was captured yet, as after an immediate
            // second tap; the catch then sets no result, so the caller gets RESULT_CANCELED.
            recorder.stop();
            release();
            // The path travels as the Intent's action string, not as an extra.
            setResult(RESULT_OK, new Intent(file.getAbsolutePath()));
        } catch (Throwable e) {
            e.printStackTrace();
            release();
        }
        // Runs on both paths; recorder is null by now, so onDestroy keeps the file that was sent.
        finish();
    }

    /**
     * Releases the recorder before closing the stream it writes to, and nulls both even when
     * closing throws.
     */
    private void release() {
        try {
            if (recorder != null)
                recorder.release();
            if (out != null)
                out.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        recorder = null;
        out = null;
    }

    @Override
    protected void onDestroy() {
        // Leaving while recording keeps nothing.
        if (recorder != null) {
            release();
            file.delete();
        }
        super.onDestroy();
    }
}
