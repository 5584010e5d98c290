/*
 * A bar with two word buttons, back on the left and share on the right, each reporting its Action
 * to a single listener. When the bar is attached to a window whose layout already has a btBack
 * view, the back button hides itself.
 */
package research.visulizations.photocollagemaker.data.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import research.visulizations.photocollagemaker.R;

/**
 * The editors' top bar: a back button on the left and a share button on the right.
 */
public class TemplateTopBar extends FrameLayout {

    public enum Action {
        TOP_BACK, TOP_SHARE
    }

    public interface OnTopBarListener {
        void onTopBarAction(Action action);
    }

    private OnTopBarListener listener;
    private final TextView backButton;

    public TemplateTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.bar_background));
        backButton = addButton(R.string.bar_back, Gravity.LEFT, Action.TOP_BACK);
        addButton(R.string.bar_share, Gravity.RIGHT, Action.TOP_SHARE);
    }

    /**
     * Gravity inside the FrameLayout puts the two buttons at opposite ends at full height, and
     * each click carries that button's Action.
     */
    private TextView addButton(int textId, int gravity, final Action action) {
        TextView button = BarButtons.create(getContext(), textId);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (listener != null) {
                    listener.onTopBarAction(action);
                }
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                gravity | Gravity.CENTER_VERTICAL));
        return button;
    }

    /**
     * The template editors' layouts have their own back button (@id/btBack); the bar's one then
     * stays hidden, so the screen shows one back button.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked on every attach, so the button follows the layout of whichever window the bar is
        // in.
        backButton.setVisibility(getRootView().findViewById(R.id.btBack) != null ? GONE : VISIBLE);
    }

    public void setOnTemplateTopBarListener(OnTopBarListener listener) {
        this.listener = listener;
    }
}
