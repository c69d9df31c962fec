/*
 * Keeps an ordered list of layers and the selected one. It draws the layers bottom to top, with a
 * dashed frame around the selection, and turns touches into matrix changes on the selected layer.
 * Hit tests walk the list from the top, so the layer drawn last wins. The view is also its own
 * text editor: the input connection and key handlers append to or trim the selected TextItem's
 * text, and Done, Enter or Back closes the keyboard and reports onKeyboardDismiss. currentItem is
 * the state that touch handling, typing and drawing all share.
 */
package com.weldatro.you.video.custom.picture.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * The sticker and text layers over the square editor's picture. A touch selects the top layer
 * under the finger; one finger then moves it, two fingers scale and turn it, and a touch beside
 * every layer lets the selected one go. The selected text layer takes what is typed on the soft
 * keyboard. The layer's listener is told of each of these.
 */
public class CollageView extends View {

    private final ItemList items = new ItemList();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The distance in pixels a single finger must travel before a press counts as a drag instead
     * of a tap.
     */
    private final int touchSlop;
    private CollageItem currentItem;
    private boolean showControls = true;
    private boolean keyboardShown;
    /**
     * Set once the current press has passed the slop or gone multi-touch; on ACTION_UP it decides
     * between tap and drag.
     */
    private boolean moved;
    /**
     * downX and downY mark the first touch for the slop test. lastX, lastY, lastSpan and lastAngle
     * hold the previous event's values, so each move applies only the change since then.
     */
    private float downX, downY, lastX, lastY, lastSpan, lastAngle;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being focusable in touch mode lets requestFocus succeed, so the soft keyboard can attach
        // to this view.
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Dashes are 12 px drawn and 8 px skipped, fixed pixel lengths, while the stroke width
        // follows the display density.
        framePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    /**
     * Puts the layer on top, centred and at most half the view's width, and selects it.
     */
    public void addItem(CollageItem item) {
        Bitmap bitmap = item.getBitmap();
        // Before layout the width is 0 and the layer keeps its own size. For example, a 600 px
        // wide view and a 400 px bitmap give min(1, 300 / 400) = 0.75.
        float scale = getWidth() > 0 ? Math.min(1f, getWidth() / 2f / bitmap.getWidth()) : 1f;
        item.getMatrix().setScale(scale, scale);
        // Centres the scaled bitmap: with the 0.75 scale and a 600x600 view, a 400x200 bitmap
        // becomes 300x150 and is moved by (150, 225).
        item.getMatrix().postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        // Appending puts the layer last in the list, so it is drawn on top and found first by hit
        // tests.
        items.add(item);
        currentItem = item;
        showControls = true;
        invalidate();
    }

    /**
     * The selected layer, or null.
     */
    public CollageItem getCurrentItem() {
        return currentItem;
    }

    public ItemList getListItem() {
        return items;
    }

    public void unselectAll() {
        currentItem = null;
        invalidate();
    }

    /**
     * Hides the frame around the selected layer, as when the picture is saved.
     */
    public void hideControls() {
        showControls = false;
        invalidate();
    }

    /**
     * Shows the frame around the selected layer again and redraws.
     */
    public void refresh() {
        showControls = true;
        invalidate();
    }

    /**
     * Opens the soft keyboard on the selected text layer.
     */
    public void showKeyboard() {
        // Only text layers take typing, so a selected sticker never opens the keyboard.
        if (currentItem instanceof TextItem) {
            requestFocus();
            // Remembered so that onKeyPreIme closes the keyboard on Back only while this view has
            // it open.
            keyboardShown = true;
            inputMethodManager().showSoftInput(this, 0);
        }
    }

    public void hideKeyboard() {
        keyboardShown = false;
        inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Plain text without suggestions, with Done on the action key and no full-screen extract
        // editor.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // Each commit and delete is forwarded to type and erase on the selected layer instead of
        // being edited here.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                type(text);
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Any delete request removes exactly one character, whatever lengths it asks for.
                erase();
                return true;
            }

            @Override
            public boolean performEditorAction(int actionCode) {
                dismissKeyboard();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentItem instanceof TextItem) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                erase();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                dismissKeyboard();
                return true;
            } else if (event.getUnicodeChar() != 0) {
                type(String.valueOf((char) event.getUnicodeChar()));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back closes the soft keyboard before anything else sees it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back closes the keyboard, so one press closes it once; the super
        // result still lets the event go on.
        if (keyboardShown && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissKeyboard();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private void type(CharSequence typed) {
        if (currentItem instanceof TextItem) {
            TextItem textItem = (TextItem) currentItem;
            // setText rebuilds the text layer's mask, keeping its centre where it was.
            textItem.setText(textItem.getText() + typed);
            invalidate();
        }
    }

    private void erase() {
        // An empty text is left alone, so Delete does nothing on it.
        if (currentItem instanceof TextItem && ((TextItem) currentItem).getText().length() > 0) {
            TextItem textItem = (TextItem) currentItem;
            textItem.setText(textItem.getText().substring(0, textItem.getText().length() - 1));
            invalidate();
        }
    }

    private void dismissKeyboard() {
        hideKeyboard();
        // The listener hears of the dismissal only when a layer is selected and has a listener.
        if (currentItem != null && currentItem.listener != null) {
            currentItem.listener.onKeyboardDismiss(currentItem);
        }
    }

    private CollageItem itemAt(float x, float y) {
        // Walks from the top of the list down, so where layers overlap the one drawn last is
        // returned.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * A drag is told as onLayerTouched when it starts; letting go tells onLayerSelected, after
     * onLayerTapped when the finger did not move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                CollageItem touched = itemAt(x, y);
                // A touch beside every layer deselects, closes the keyboard and returns false, so
                // the rest of that gesture is not delivered to this view.
                if (touched == null) {
                    CollageItem released = currentItem;
                    if (released != null) {
                        unselectAll();
                        hideKeyboard();
                        if (released.listener != null) {
                            released.listener.onLayerDeselected(released);
                        }
                    }
                    return false;
                }
                // Selection happens on the down, before any move; the slop test later decides
                // whether the press was a tap.
                currentItem = touched;
                showControls = true;
                moved = false;
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting values for a pinch, so the first two-finger move scales and turns only
                // by the change from here.
                lastSpan = span(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A single finger still within the slop of its down point is ignored; with a slop
                // of 24, a move from (0, 0) to (10, 20) is 22.4 away and does nothing. A second
                // finger skips this test.
                if (currentItem == null
                        || (!moved && event.getPointerCount() == 1 && Math.hypot(x - downX, y - downY) < touchSlop)) {
                    return true;
                }
                if (!moved) {
                    moved = true;
                    if (currentItem.listener != null) {
                        currentItem.listener.onLayerTouched(currentItem);
                    }
                }
                // The scale is the ratio of finger spans and the turn is the change in line angle:
                // a span going from 200 to 220 scales by 1.1, and an angle going from 30 to 35
                // turns by 5 degrees.
                if (event.getPointerCount() > 1) {
                    float span = span(event), angle = angle(event);
                    // A zero span, with both fingers on one spot, would divide by zero, so that
                    // scale step is skipped.
                    if (lastSpan > 0) {
                        currentItem.scale(span / lastSpan);
                    }
                    currentItem.rotate(angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // Moves by pointer 0's change since the last event; lastX and lastY were set
                    // at the end of the previous call.
                    currentItem.translate(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on moving the layer
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(stays);
                y = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                if (currentItem != null && currentItem.listener != null) {
                    if (!moved) {
                        // onLayerTapped comes before onLayerSelected, and only when no drag took
                        // place.
                        currentItem.listener.onLayerTapped(currentItem);
                    }
                    currentItem.listener.onLayerSelected(currentItem, moved);
                }
                break;
            default:
                break;
        }
        // Stored for every handled event, including down and pointer up, as the base for the next
        // move.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CollageItem item : items) {
            item.draw(canvas);
        }
        // The frame traces the four mapped corners, so it follows the layer's turn and scale.
        if (showControls && currentItem != null) {
            float[] corners = currentItem.getCorners();
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
        }
    }
}
