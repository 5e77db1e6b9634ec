/*
 * Two-button dialog whose layout and theme come from the caller. Both button clicks go to one
 * listener, which tells them apart by view id; the dialog never dismisses itself, so the listener
 * must do it.
 */
package fenratro.manhua21;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/*自定义对话框：取消(textView_canel)与确定(textview_ok)的点击交给监听器*/
public class QuitDialog extends Dialog implements View.OnClickListener {

    public interface LeaveMyDialogListener {
        void onClick(View v);
    }

    private final LeaveMyDialogListener listener;

    // width、height为0时用布局自己的大小
    public QuitDialog(Context context, int width, int height, View layout, int theme, LeaveMyDialogListener listener) {
        super(context, theme);
        this.listener = listener;
        setContentView(layout);
        // Both sizes must be positive; if either is zero, the window keeps the layout's own size.
        if (width > 0 && height > 0) {
            getWindow().setLayout(width, height);
        }
        // The layout must contain both ids, otherwise findViewById returns null here.
        layout.findViewById(R.id.textView_canel).setOnClickListener(this);
        layout.findViewById(R.id.textview_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}
