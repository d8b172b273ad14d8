/*
 * Represents an inbox message with a state, title, body, category and creation time, and it can
 * carry an array of messages in data. The int constants give the values stored in message_state
 * and message_category. welcome() builds a message from a piece of text without any other input.
 */
package branovio.model;

@SuppressWarnings("unused")
public class Message {

    private Integer message_state;
    private String message_title;
    private String message_body;
    private Message[] data;
    private Long create_at;
    private Integer message_category;

    /**
     * message_state holds one of these: 0 for unread or 1 for read. Because it is an Integer, null
     * is a third possible value.
     */
    public static final int STATE_UNREAD = 0;
    public static final int STATE_READ = 1;
    public static final int TYPE_PUSH_USERS = 0;
    public static final int TYPE_PUSH_DOCTORS = 1;

    public Long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Long create_at) {
        this.create_at = create_at;
    }

    public Message[] getData() {
        return data;
    }

    public void setData(Message[] data) {
        this.data = data;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    public Integer getMessage_category() {
        return message_category;
    }

    public void setMessage_category(Integer message_category) {
        this.message_category = message_category;
    }

    public Integer getMessage_state() {
        return message_state;
    }

    public void setMessage_state(Integer message_state) {
        this.message_state = message_state;
    }

    /**
     * Builds a message that is already marked read, with a fixed Persian welcome title and the
     * given text as its body. create_at is set to null explicitly, so the message carries no
     * timestamp.
     */
    public static Message welcome(String text) {
        Message message = new Message();
        message.setMessage_state(STATE_READ);
        message.setMessage_body(text);
        message.setCreate_at(null);
        message.setMessage_title("به مرهم خوش آمدید");
        return message;
    }

}
