/*
 * Runs one consultation chat between a customer and a doctor, taken from the History stored in
 * AppInstance. On the trainer build the signed-in user is the doctor; otherwise that user is the
 * customer. A Handler polls for messages every 15 seconds until the activity finishes or is
 * destroyed, and updateMessage restarts the poll at once. Each message is created as a consult
 * with a type, text, attachment JSON and, for product suggestions, product ids. Files are uploaded
 * first and then sent with the returned link. Purchased packages load once and are refreshed from
 * each send's response, and isSubscribed checks them for allowance of a message type.
 */
package branovio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import branovio.Application;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.Rest;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Chat;
import branovio.model.Doctor;
import branovio.model.Filter;
import branovio.model.History;
import branovio.model.InternalChat;
import branovio.model.Product;
import branovio.model.SubscriptionPack;
import branovio.model.SubscriptionPackItem;
import branovio.model.Upload;
import branovio.model.User;
import branovio.view.ChatView;
import branovio.view.UploadLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity {

    private ChatView chatView;
    public History history;
    public User customer;
    public Doctor doctor;
    /**
     * Null until getPackages returns; while it is null, isSubscribed returns false and send
     * responses do not update any package.
     */
    public SubscriptionPack[] purchased;
    /**
     * The latest message request, kept so that a new poll can cancel one that is still running.
     */
    private Rest rest;

    @Override
    public void onCreate() {
        if (UserInstance.isEmpty(this)) {
            finish();
            return;
        }
        if (AppInstance.getInstance().getHistory() == null) {
            finish();
            return;
        }
        history = AppInstance.getInstance().getHistory();
        // Application.isTrainer decides which side of the chat the signed-in user is.
        if (Application.isTrainer()) {
            customer = history.getUser();
            doctor = UserInstance.getUser(this).getDoctor();
        } else {
            customer = UserInstance.getUser(this);
            doctor = history.getDoctor();
        }
        setContentView();
        // Removing before posting keeps a single poll chain running, even if one was already
        // queued.
        chatHandler.removeCallbacks(chatRunnable);
        chatHandler.post(chatRunnable);
        // Result code 1 is set for the caller as soon as the chat opens.
        setResult(1);
        getPackages();
    }

    @Override
    public View createViewObject() {
        return chatView = new ChatView(this);
    }

    @Override
    public void finish() {
        // Stopping the poll here as well as in onDestroy ends polling as soon as finish is called.
        chatHandler.removeCallbacks(chatRunnable);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        chatHandler.removeCallbacks(chatRunnable);
        super.onDestroy();
    }

    private Handler chatHandler = new Handler();
    private Runnable chatRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the activity is closed, the chain stops, because nothing re-posts it.
            if (isClosed)
                return;
            getMessages();
            // The runnable re-posts itself, so polls start 15000 ms apart, counted from the end of
            // each run.
            chatHandler.postDelayed(this, 15000);
        }
    };

    private void getPackages() {
        Doctor doctor = new Doctor();
        // The request carries only the chat doctor's id.
        doctor.setDoctor_id(this.doctor.getDoctor_id());
        oracle().getMyPackages(new ResultInterface() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onResult(String response) {
                // The response is parsed as a SubscriptionPack whose data holds the purchased
                // array; each item is initialized before the view receives it.
                purchased = BaseActivity.GSON.fromJson(response, SubscriptionPack.class).getData();
                for (SubscriptionPack item : purchased)
                    item.init();
                chatView.fetch(purchased);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getPackages();
            }
        }, doctor);
    }

    private void getMessages() {
        // No poll is made while the view reports a request in progress; the chain still re-posts,
        // so the next attempt comes 15 seconds later.
        if (chatView.isRequesting)
            return;
        // An earlier unfinished poll is cancelled, so only the newest result reaches the view.
        if (rest != null && !rest.isCanceled())
            rest.cancel();
        Filter filter = Filter.full();
        ResultInterface callback = new ResultInterface() {
            @Override
            public void onBefore() {
                chatView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                Chat items = BaseActivity.GSON.fromJson(response, Chat.class);
                if (items != null && items.getData() != null) {
                    chatView.addToStack(items.getData());
                }

                // The refreshing indicator is cleared one second after the messages arrive, not at
                // once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatView.setRefreshing(false);
                    }
                }, 1000);
            }

            // Poll failures only stop refreshing and show no message, unlike the other requests
            // here.
            @Override
            public void onError(String message) {
                chatView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                chatView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getMessages();
            }
        };

        // The consult filter is limited to this history's record id.
        filter.setRecord_id(history.getRecord_id());
        rest = oracle().getConsults(callback, filter);
    }

    public void sendMessage(final Object data, final FileType fileType, final ResultClass resultClass) {
        final Chat filter = new Chat();

        filter.setRecord_id(history.getRecord_id());
        filter.setUser_id(customer.getUser_id());
        filter.setDoctor_id(doctor.getDoctor_id());

        filter.setPost_attachment(createBaseChat(data, fileType));
        // The post type is the enum ordinal (TEXT 0, IMAGE 1, AUDIO 2, VIDEO 3, PRODUCT 4), so
        // reordering FileType changes the values sent.
        filter.setPost_type(fileType.ordinal());
        // Owner is 0 when the trainer sends and 1 when the customer sends.
        filter.setPost_owner(Application.isTrainer() ? 0 : 1);
        // Records the size of the view's list at the moment of sending.
        filter.setTemp(chatView.list.size());
        if (fileType == FileType.TEXT)
            filter.setPost_message((String) data);
        else filter.setPost_message("");
        if (fileType == FileType.PRODUCT) {
            List<String> ids = new ArrayList<>();
            // For PRODUCT the data must be a Product array; only the ids are sent as suggestions.
            for (Product item : (Product[]) data)
                ids.add(item.getProduct_id());
            filter.setPost_suggests(ids.toArray(new String[ids.size()]));
        }
        ResultInterface consultCallback = new ResultInterface() {

            @Override
            public void onBefore() {
                chatView.setRefreshing(true);
                // The outgoing message is added to the view before the server replies.
                chatView.addToStack(filter);
            }

            @Override
            public void onResult(String response) {
                chatView.setRefreshing(false);
                SubscriptionPackItem item = BaseActivity.GSON.fromJson(response, SubscriptionPackItem.class);
                // The response package replaces the matching purchased entry, found by record id,
                // so later isSubscribed checks use the returned values.
                if (item != null && item.getData() != null && purchased != null) {
                    for (SubscriptionPack pak : purchased)
                        if (pak.getRecord_id().equals(item.getData().getRecord_id())) {
                            pak.init(item.getData());
                            break;
                        }
                }
                if (resultClass != null)
                    resultClass.onResult(response);
                // A poll follows every successful send, so the server's copy of the message is
                // fetched.
                getMessages();
            }

            @Override
            public void onError(String message) {
                chatView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                chatView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                sendMessage(data, fileType, resultClass);
            }
        };
        oracle().createConsult(consultCallback, filter);
    }

    private JsonElement createBaseChat(Object item, FileType fileType) {
        InternalChat chat = new InternalChat();
        chat.setType(fileType.name());
        // A String array means [local path, server link], and the dimensions are taken from the
        // path; text or product data gives an attachment with only the type.
        if (item != null && item instanceof String[]) {
            String[] data = (String[]) item;
            chat.setPath(data[0]);
            chat.setLink(data[1]);
            chat.setDimen(chat.getPath());
        }
        return JsonParser.parseString(GSON.toJson(chat));
    }

    private String compile(int value) {
        if (value < 10)
            return "0" + value;
        else return String.valueOf(value);
    }

    @Override
    public void updateMessage() {
        super.updateMessage();
        try {
            chatHandler.removeCallbacks(chatRunnable);
            chatHandler.post(chatRunnable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request 2033, the result's action holds a JSON Product array; a non-empty one is
        // sent as a product suggestion, and parse errors are caught and printed.
        if (requestCode == 2033 && resultCode == RESULT_OK) {
            if (intent != null && intent.getAction() != null) {
                try {
                    Product[] products = BaseActivity.GSON.fromJson(intent.getAction(), Product[].class);
                    if (products != null && products.length > 0)
                        sendMessage(products, FileType.PRODUCT, new ResultClass() {
                            @Override
                            public void onResult(String data) {
                                super.onResult(data);
                                toast("محصولات پیشنهادی ارسال شد");
                            }
                        });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 388 && resultCode == RESULT_OK) {
            // For request 388, the action holds a file path; an existing file is uploaded and sent
            // as AUDIO.
            if (intent != null && intent.getAction() != null) {
                File file = new File(intent.getAction());
                if (file.exists())
                    uploadFile(file.getAbsolutePath(), FileType.AUDIO);
            }
        }
    }

    public void uploadFile(String address, final FileType type) {
        final String path = address;
        // After a successful upload, the local path and the returned data are sent as the
        // attachment, with an empty ResultClass.
        UploadLayout.upload(context, new ResultClass() {
            @Override
            public void onResult(String data) {
                Upload item = BaseActivity.GSON.fromJson(data, Upload.class);
                if (item != null && item.getData() != null)
                    sendMessage(new String[]{path, item.getData()}, type, new ResultClass());
            }

            @Override
            public void onRetry() {
                uploadFile(path, type);
            }
        }, address);
    }

    /**
     * Returns true when any valid package has a null or positive remainder and a positive
     * allowance for the given type. For example, type 1 (IMAGE) with package_image 3 returns true.
     * PRODUCT, or any type without a matching allowance, returns false.
     */
    public boolean isSubscribed(Integer type) {
        if (purchased != null)
            for (SubscriptionPack item : purchased)
                if (item.isValid())
                    if (item.getPackage_remain() == null || item.getPackage_remain() > 0)
                        if (type == FileType.IMAGE.ordinal() && item.getPackage_image() > 0)
                            return true;
                        else if (type == FileType.AUDIO.ordinal() && item.getPackage_voice() > 0)
                            return true;
                        else if (type == FileType.VIDEO.ordinal() && item.getPackage_video() > 0)
                            return true;
                        else if (type == FileType.TEXT.ordinal() && item.getPackage_character() > 0)
                            return true;
        return false;
    }


    public void showSubscribeDialog() {
        // The button stores this doctor as the coach, opens TrainerActivity and closes the chat.
        context.showAlertMessage(UserInstance.getHandshake(context).getAbout_message(), "  مشاهده پکیج های اشتراک  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AppInstance.getInstance().setCoach(doctor);
                context.redirect(TrainerActivity.class);
                finish();
            }
        });
    }


    /**
     * The order matters: ordinals are sent as post types and compared in isSubscribed.
     */
    public enum FileType {
        TEXT, IMAGE, AUDIO, VIDEO, PRODUCT
    }
}
