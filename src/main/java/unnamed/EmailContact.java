/*
 * Plain mutable record for one contact row: a photo, a name and an email, plus a selected flag
 * that EmailContactAdapter toggles.
 */
package unnamed;

import android.graphics.Bitmap;

public class EmailContact {
    public Bitmap photo;
    public String name, email;
    public boolean selected;

    public EmailContact(Bitmap photo, String name, String email, boolean selected) {
        this.photo = photo;
        this.name = name;
        this.email = email;
        this.selected = selected;
    }
}
