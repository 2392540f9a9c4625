/*
 * One chat message with a display date, plus a flag marking it as sent.
 */
package unnamed;

public class Message {
    public String content, date;
    public boolean sent;

    public Message(String content, String date, boolean sent) {
        this.content = content;
        this.date = date;
        this.sent = sent;
    }
}
