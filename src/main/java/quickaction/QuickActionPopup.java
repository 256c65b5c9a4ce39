/*
 * Shows action items in a floating PopupWindow near an anchor view, with an arrow pointing at it.
 * Callers add items, optionally set click and dismiss listeners, then call showAtAnchor or
 * showAtPoint. Both reduce to a screen rectangle that showAt uses to choose the side, horizontal
 * alignment, arrow offset and animation. Clicking an item reports it to the click listener and,
 * unless the item is selected, schedules a dismissal that bypasses the dismiss listener.
 */
package quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garviria.quickaction.views.CustomRelativeLayout;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Popup window that shows a list of actions as icons and text.
 */
public class QuickActionPopup<ITEM extends QuickActionItem> implements PopupWindow.OnDismissListener {

    protected View contentView;
    protected ViewGroup itemContainer;
    protected ScrollView scrollView;
    protected ImageView bottomArrow;
    protected ImageView topArrow;
    protected ImageView currentArrow;
    protected PopupWindow popupWindow;
    protected final LayoutInflater inflater;
    protected Context context;
    protected View popupRoot;
    protected WindowManager windowManager;
    /**
     * Insertion order; the positions passed to the click listener are indexes into this list.
     */
    protected final List<ITEM> items = new ArrayList<ITEM>();
    // 1: aligned to the left edge, 2: aligned to the right edge, 3: centered on the anchor
    private int arrowDirection;
    /**
     * Content size cached by showAt; zero means not measured yet.
     */
    private int contentWidth = 0, contentHeight = 0;
    private final View anchorView;
    protected OnItemClickListener itemClickListener;
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Set when an item click triggers the close so that onDismiss skips the caller's listener;
     * reset to false on each show.
     */
    protected boolean suppressDismiss;
    private final Rect screenBounds;
    private final String title;

    public QuickActionPopup(Context context, View anchor) {
        this(context, anchor, "");
    }

    public QuickActionPopup(Context context, View anchor, String title) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        // The interceptor returns true for every touch, so the window's own touch handling never
        // runs. Touches inside the popup's drawing rect are sent to contentView; touches outside
        // are consumed without effect.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // forward touches within the popup's bounds to the content view
                final Rect rect = new Rect();
                v.getDrawingRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    if (contentView != null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return true;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.anchorView = anchor;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // initViews is overridable and runs here, before any subclass constructor body, so an
        // override cannot rely on subclass fields being set.
        initViews();
        int margin = 10;
        int width = anchor.getWidth();
        int height = anchor.getHeight();
        // The bounds come from the anchor's size, not its position: a 500x300 anchor gives the
        // rectangle (10,10)-(490,290).
        screenBounds = new Rect(margin, margin, width - margin, height - margin);
        this.title = title;
    }

    static void dismissPopup(PopupWindow popupWindow) {
        dismissWindowSafely(popupWindow);
    }

    /**
     * Acts only on a non-null, showing window and swallows the three listed runtime exceptions
     * from dismiss.
     */
    private static void dismissWindowSafely(PopupWindow popupWindow) {
        {
            // dismiss window
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    } catch (IllegalArgumentException
                            | NullPointerException
                            | IllegalStateException exception) {
                        // ignore failures to dismiss
                    }
                }
            }
        }
    }

    /**
     * Installs two dismiss paths on the content view: a Back key, when the view is a
     * CustomRelativeLayout, and a down press reaching the view's own touch listener. Does nothing
     * when no content view is set.
     */
    private void setupTouchListeners() {
        if (this.contentView == null) {
            return;
        }

        if (contentView instanceof CustomRelativeLayout) {
            ((CustomRelativeLayout) this.contentView)
                    .setDispatchKeyEventListener(
                            new CustomRelativeLayout.DispatchKeyEventListener() {
                                @Override
                                public void onDispatchKeyEvent(KeyEvent keyEvent) {
                                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                        // Dismiss the popup when the Back key is pressed.
                                        if (keyEvent.getRepeatCount() == 0) {
                                            if (popupWindow.isShowing()) {
                                                dismissPopup(popupWindow);
                                            }
                                        }
                                    }
                                }
                            });
        }

        this.contentView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Children that consume a touch keep it from this listener, so only
                        // presses no item handles close the popup. Returning false otherwise lets
                        // the gesture continue.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (popupWindow.isShowing()) {
                                dismissPopup(popupWindow);
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * isPointingUp is true when the popup sits below the anchor, hence the Below styles; any other
     * direction value leaves the style unchanged.
     */
    private void applyAnimationStyle(boolean isPointingUp) {
        switch (arrowDirection) {
            case 1:
                popupWindow.setAnimationStyle(isPointingUp ? AnimationEvaluator.leftBelow : AnimationEvaluator.leftAbove);
                break;

            case 2:
                popupWindow.setAnimationStyle(isPointingUp ? AnimationEvaluator.rightBelow : AnimationEvaluator.rightAbove);
                break;

            case 3:
                popupWindow.setAnimationStyle(isPointingUp ? AnimationEvaluator.centerBelow : AnimationEvaluator.centerAbove);
                break;

            default:
                break;
        }
    }

    /**
     * Works in screen coordinates: vertical side first, then horizontal alignment, then arrow and
     * animation, then showAtLocation, whose exceptions are ignored so the popup simply does not
     * appear.
     */
    private void showAt(Rect anchorRect, View anchorView) {
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        setupTouchListeners();
        popupWindow.setContentView(contentView);

        suppressDismiss = false;

        // measure the popup content once
        if (contentWidth == 0 || contentHeight == 0) {
            // Measured only while a cached size is zero, so later shows reuse the first size even
            // if items were added since.
            popupRoot.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            contentWidth = popupRoot.getMeasuredWidth();
            contentHeight = popupRoot.getMeasuredHeight();
        }
        boolean isPointingUp = true;
        int rectTop = anchorRect.top;
        int spaceFromTop = rectTop;
        int spaceFromBottom = screenBounds.bottom - anchorRect.bottom;

        int yPosition;
        // Picks the larger side. Example: anchor top 400, bottom 450, bounds bottom 1000 gives 400
        // above and 550 below. The popup goes below at y 450 with the top arrow, or, if taller
        // than 550, at y 1000 minus its height with no arrow.
        if (spaceFromTop > spaceFromBottom) {
            isPointingUp = false;
            if (contentHeight > spaceFromTop) {
                yPosition = screenBounds.top;
                currentArrow = null;
            } else {
                yPosition = rectTop - contentHeight;
                currentArrow = bottomArrow;
            }
        } else {
            yPosition = anchorRect.bottom;
            if (contentHeight > spaceFromBottom) {
                yPosition = screenBounds.bottom - contentHeight;
                currentArrow = null;
            } else {
                currentArrow = topArrow;
            }
        }

        int xPosition;
        // Example: center 900, width 300, right bound 1000 reaches 1050, so x becomes 700
        // (direction 2). A center of 100 with left bound 10 gives a left edge of -50, so x is 10
        // (direction 1).
        if (anchorRect.centerX() + contentWidth / 2 > screenBounds.right) {
            xPosition = screenBounds.right - contentWidth;
            arrowDirection = 2;
        } else {
            int leftBorder = anchorRect.centerX() - contentWidth / 2;
            if (leftBorder < screenBounds.left) {
                arrowDirection = 1;
                xPosition = screenBounds.left;
            } else {
                arrowDirection = 3;
                xPosition = anchorRect.centerX() - contentWidth / 2;
            }
        }

        positionArrow(anchorRect, xPosition);
        applyAnimationStyle(isPointingUp);

        try {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPosition, yPosition);
        } catch (Exception ignored) {
        }
    }

    /**
     * Both arrows are hidden first, so at most one is shown. The margin is the anchor center
     * relative to the popup minus half the arrow width; center 500, x 350 and arrow 20 give 140.
     * Near either popup edge it snaps to a fixed inset instead.
     */
    private void positionArrow(Rect anchorRect, int xPosition) {
        topArrow.setVisibility(View.INVISIBLE);
        bottomArrow.setVisibility(View.INVISIBLE);

        if (this.currentArrow == null) {
            return;
        }

        final int arrowWidth = currentArrow.getMeasuredWidth();
        final int leftAndRightPadding = scrollView.getPaddingLeft();
        final int pivotPoint = anchorRect.centerX() - xPosition;

        int arrowLeft = pivotPoint - (arrowWidth / 2);
        final int arrowLeftMinimum = anchorRect.centerX() - arrowWidth - leftAndRightPadding;
        final int arrowRightMinimum = anchorRect.centerX() + arrowWidth + leftAndRightPadding;

        if (arrowLeftMinimum < xPosition) {
            arrowLeft = arrowWidth / 2 + leftAndRightPadding;
        } else if (arrowRightMinimum > xPosition + contentWidth) {
            arrowLeft = contentWidth - arrowWidth * 3 / 2 - leftAndRightPadding;
        }

        ((ViewGroup.MarginLayoutParams) this.currentArrow.getLayoutParams()).leftMargin = arrowLeft;
        this.currentArrow.setVisibility(View.VISIBLE);
    }

    public void addItem(ITEM action) {
        addItemWithLayout(action, BaseWidget.actionItem);
    }

    /**
     * Unlike the grid version, this appends to items on every call, even for an item already
     * present.
     */
    public void addItemWithLayout(ITEM action, int layoutId) {
        this.items.add(action);

        String title = action.getLabel();
        Drawable icon = action.getIcon();

        View container = inflater.inflate(layoutId, null);

        final int itemId = action.getItemId();
        // The tag carries the item id, and the click handler finds the position by this id rather
        // than by a captured index.
        container.setTag(itemId);

        ImageView img = container.findViewById(CategoryViewHolder.icon);
        final TextView text = container.findViewById(CategoryViewHolder.title);
        final ImageView iconImg = img;

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        final TextView collageTitleText = text;

        container.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // findItemIndex returns the first matching position, so items sharing an
                        // id all report the first one's position.
                        int pos = findItemIndex(itemId);

                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(
                                    QuickActionPopup.this, pos, itemId, iconImg, collageTitleText);
                        }

                        // Item clicks on unselected items close the popup, with suppressDismiss
                        // keeping the caller's dismiss listener out of it.
                        if (!getItem(pos).isSelected()) {
                            suppressDismiss = true;
                            dismissDelayed(0);
                        }
                    }
                });

        container.setFocusable(true);
        container.setClickable(true);

        itemContainer.addView(container);
    }

    /**
     * Runs on the main thread after delay milliseconds; a zero delay still defers the work. If the
     * window is still showing, it is dismissed and both listeners are cleared.
     */
    public void dismissDelayed(long delay) {

        Completable.complete()
                .delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                if (popupWindow.isShowing()) {
                                    dismissPopup(popupWindow);
                                    setItemClickListener(null);
                                    setOnDismissListener(null);
                                }
                            }
                        });
    }

    public ITEM getItem(int pos) {
        return this.items.get(pos);
    }

    /**
     * Linear scan; returns -1 when no item has the id.
     */
    protected int findItemIndex(int itemId) {
        int index = -1;
        for (ITEM item : this.items) {
            index++;
            if (itemId == item.getItemId()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Default content: inflates the list layout and finds the container, arrows and scroll view
     * that adding items, showAt and positionArrow use. An override must set the same fields.
     */
    public void initViews() {
        popupRoot = inflater.inflate(BaseWidget.popup, null);

        itemContainer = (ViewGroup) popupRoot.findViewById(CategoryViewHolder.listContainer);

        bottomArrow = (ImageView) popupRoot.findViewById(CategoryViewHolder.arrowDown);
        topArrow = (ImageView) popupRoot.findViewById(CategoryViewHolder.arrowUp);

        scrollView = (ScrollView) popupRoot.findViewById(CategoryViewHolder.scroller);

        popupRoot.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(popupRoot);
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        this.popupWindow.setContentView(contentView);
    }

    @Deprecated
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Registers this popup as the window's listener and keeps the caller's listener separately, so
     * onDismiss can filter out item-click dismissals before forwarding.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(this);
        dismissListener = listener;
    }

    @Override
    public void onDismiss() {
        if (!suppressDismiss) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /** Listener that defines actions for onClick event of a popupWindow item */
    public interface OnItemClickListener {
        void onItemClick(
                QuickActionPopup source, int pos, int actionId, ImageView img, TextView textView);
    }

    /**
     * x and y are offsets from the top-left of the anchor's visible area on screen. The result is
     * a zero-size rect, so the arrow aims at that exact point.
     */
    public void showAtPoint(float x, float y) {
        Rect rect = new Rect();
        anchorView.getGlobalVisibleRect(rect);
        showAt(new Rect(rect.left + (int) x, rect.top + (int) y, rect.left + (int) x, rect.top + (int) y), anchorView);
    }

    /**
     * The view passed here, not the constructor's anchor, sets the position and is the parent
     * given to showAtLocation.
     */
    public void showAtAnchor(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect =
                new Rect(
                        location[0],
                        location[1],
                        location[0] + anchorView.getWidth(),
                        location[1] + anchorView.getHeight());
        showAt(anchorRect, anchorView);
    }
}
