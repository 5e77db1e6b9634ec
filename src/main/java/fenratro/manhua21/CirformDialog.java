/*
 * Keeps the quit dialog's window sizing and button wiring unchanged; the locked-tab tests use this
 * type to recognise the unlock prompt.
 */
package fenratro.manhua21;

import android.content.Context;
import android.view.View;

/*解锁确认对话框：与退出对话框同样的取消/确定，监听器类型CirformDialog.LeaveMyDialogListener继承自UQuitDialog*/
public class CirformDialog extends QuitDialog {

    public CirformDialog(Context context, int width, int height, View layout, int theme, LeaveMyDialogListener listener) {
        super(context, width, height, layout, theme, listener);
    }
}
