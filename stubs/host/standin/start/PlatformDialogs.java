/*
 * Host stand-in: Activity.showDialog as the platform runs it. Robolectric's own showDialog calls onPrepareDialog
 * before a new dialog's onCreate, and only when it creates the dialog; the platform creates the dialog
 * (onCreateDialog, then the dialog's onCreate) and calls onPrepareDialog on every showDialog, which the game
 * screen's dialogs rely on. Registered for every test in robolectric.properties.
 */
package standin.start;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        ClassParameter<Integer> dialogId = ClassParameter.from(int.class, id);
        ClassParameter<Bundle> bundle = ClassParameter.from(Bundle.class, args);
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog", dialogId, bundle);
            if (dialog == null) {
                return false;
            }
            ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", ClassParameter.from(Bundle.class, null));
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", dialogId,
                ClassParameter.from(Dialog.class, dialog), bundle);
        ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
        dialog.show();
        return true;
    }
}
