package welvevia.android.bullseyegame.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;

/**
 * A labelled selection list whose items are changed by tapping or by dragging vertically.
 */
public class ItemPicker extends Widget {
	// Temporary graphics variables
	private final Rect2 touchBounds = new Rect2();
	private final Point dragStart = new Point();

	// Text variables
	private Bitmap arrowBitmap = null;
	private Bitmap arrowHoleBitmap = null;
	private String[] items = null;
	private int[] itemOffsets = null;
	private int labelRight = 0;
	private int longestIndex = 0;
	private int selectedIndex = 0;
	private boolean pressed = false;

	// Drag variables
	private int dragDistance = 0;
	private int scrollIndex = 0;
	private int scrollOffset = 0;
	private int scrollDirection = 0;
	private boolean dragging = false;
	private int arrowAlpha = 0;
	private int fadeStep = 0;
	private boolean showBoxes = false;

	// Preferred values
	private int textSize = 0;

	public ItemPicker( final int id ) {
		super(id);
	}

	private void prepareLayout() {
		// Skipped while isLayoutValid() is true; the bitmaps are decoded only on the first call.
		if ( isLayoutValid() ) return;
		if ( arrowBitmap == null ) {
			final Resources res = Registry.activity.getResources();
			arrowBitmap = BitmapFactory.decodeResource(res, R.drawable.two_sided_arrow);
			arrowHoleBitmap = BitmapFactory.decodeResource(res, R.drawable.two_sided_arrow_hole);
		}
		final Size scale = Registry.screen;

		// Existing pixel bounds are kept; they are scaled from boundsRect only when empty.
		if ( bounds.isEmpty() ) {
			bounds.setTopLeft(
					(int) ( boundsRect.left * scale.width ),
					(int) ( boundsRect.top * scale.height ) );
			bounds.setBottomRight(
					(int) ( boundsRect.right * scale.width ),
					(int) ( boundsRect.bottom * scale.height ) );
		}
		if ( hitBounds.isEmpty() ) {
			hitBounds.setTopLeft(
					(int) ( touchRect.left * scale.width ),
					(int) ( touchRect.top * scale.height ) );
			hitBounds.setBottomRight(
					(int) ( touchRect.right * scale.width ),
					(int) ( touchRect.bottom * scale.height ) );
		}

		markLayoutValid();
	}

	/**
	 * @return The height of a step, used for dragging between items.
	 */
	private int getStepHeight() {
		// The step is 1.5 times the row height; a row 20 px high gives a 30 px step.
		return hitBounds.height() * 3 / 2;
	}

	/**
	 * Draws a rounded box around an item row at a vertical offset.
	 * A selected box is filled; the outline is always drawn.
	 * When the widget is fully opaque, the box fades with its distance from the resting position.
	 *
	 * @param canvas   The canvas to draw the box onto.
	 * @param offset   The vertical offset of the box.
	 * @param selected Whether the box is filled.
	 */
	private void drawSelectionBox( final Canvas canvas, final int offset, final boolean selected ) {
		int finalAlpha = alpha;
		if ( finalAlpha == 0xFF ) {
			// Fades with distance from rest; with a step of 30, an offset of 15 gives 255 - 127 =
			// 128.
			finalAlpha = 0xFF - Math.abs(offset) * 0xFF / getStepHeight();
		}
		finalAlpha = MathUtils.clampInt(finalAlpha, 0, 0xFF);
		hitBounds.copyToRectF(drawRect);
		// In state 0 the box starts at the item text; otherwise it starts at hitBounds.left and
		// its width is mirrored.
		if ( state == 0 ) {
			drawRect.left = itemOffsets[0];
		} else {
			drawRect.left = hitBounds.left;
			drawRect.right = hitBounds.left + hitBounds.right - itemOffsets[0];
		}
		// Moves the box 2 px right and 4 px down, then widens it by 4 px on each side.
		drawRect.offset(2f, offset + 4);
		drawRect.inset(-4f, 0f);
		if ( selected ) {
			paint.setStyle(Paint.Style.FILL);
			if ( hasTextShadow ) {
				paint.setColor(Color.BLACK);
				// A disabled widget always uses a fixed faint alpha of 0x40, whatever the offset.
				paint.setAlpha(isEnabled() ? finalAlpha : 0x40);
				drawRect.offset(textShadowOffset.x, textShadowOffset.y);
				canvas.drawRoundRect(drawRect, 5f, 5f, paint);
				drawRect.offset(-textShadowOffset.x, -textShadowOffset.y);
			}
			paint.setColor(Color.BLUE);
			paint.setAlpha(isEnabled() ? finalAlpha : 0x40);
			canvas.drawRoundRect(drawRect, 5f, 5f, paint);
		} else if ( hasTextShadow ) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1f);
			paint.setColor(Color.BLACK);
			paint.setAlpha(isEnabled() ? finalAlpha : 0x40);
			drawRect.offset(textShadowOffset.x, textShadowOffset.y);
			canvas.drawRoundRect(drawRect, 5f, 5f, paint);
			drawRect.offset(-textShadowOffset.x, -textShadowOffset.y);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		paint.setColor(textColor);
		paint.setAlpha(isEnabled() ? finalAlpha : 0x40);
		canvas.drawRoundRect(drawRect, 5f, 5f, paint);
	}

	/**
	 * Coordinates drag events in response to a touch event.
	 *
	 * @param event The current MotionEvent.
	 * @return Whether the drag operation was handled.
	 */
	private boolean handleDrag( final MotionEvent event ) {
		// While the widget is selected the event is not handled here.
		if ( isSelected() ) return false;
		final int eventX = (int) event.getX();
		final int eventY = (int) event.getY();
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			dragStart.setXY(eventX, eventY);
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			// A tap moves less than about 4.5 px (squared distance under 20) and steps to the next
			// item, wrapping from the last item to the first.
			if ( !dragging && dragStart.squaredDistance(eventX, eventY) < 20 ) {
				selectedIndex = ( 1 + selectedIndex ) % items.length;
			}
			dragStart.reset();
		} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
			// Moves only count while a press position is recorded; once the drag passes 5 px,
			// dragging stays on until ACTION_UP, even if the finger returns.
			if ( dragStart.x != 0 ) {
				dragDistance = eventY - dragStart.y;
				if ( dragging || Math.abs(dragDistance) > 5 ) {
					dragging = true;
					arrowAlpha = 0xFF;
					fadeStep = -1;
					final int stepHeight = getStepHeight();
					// Integer division truncates toward zero, so the offset keeps the drag's sign;
					// with a step of 30, a drag of 70 gives +2 and 10, and a drag of -70 gives -2
					// and -10.
					scrollIndex = dragDistance / stepHeight;
					scrollOffset = dragDistance % stepHeight;
					scrollIndex += selectedIndex;
					scrollIndex = MathUtils.clampInt(scrollIndex, 0, items.length - 1);
					// At the first or last item the offset is dropped, so the list cannot be
					// pulled past its ends.
					if ( scrollIndex == items.length - 1 && dragDistance > 0 ||
							scrollIndex == 0 && dragDistance < 0 ) {
						scrollOffset = 0;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Computes the optimal text size for this label.
	 *
	 * @return The optimal text size for this label.
	 */
	private int computeTextSize() {
		if ( isLayoutValid() ) return textSize;
		prepareLayout();
		// The hit area's size is copied first, as setTopLeft changes it before setBottomRight reads it.
		contentBounds.copyFrom(hitBounds);
		hitBounds.setTopLeft(
				(int) ( bounds.left + normalizedRect.left * contentBounds.width() ),
				(int) ( bounds.top + normalizedRect.top * contentBounds.height() ) );
		hitBounds.setBottomRight(
				(int) ( bounds.left + normalizedRect.right * contentBounds.width() ),
				(int) ( bounds.top + normalizedRect.bottom * contentBounds.height() ) );
		// Fits the label, a five-character margin and the longest item together, so every item
		// fits at one shared size.
		final String trail = text + "12345" + items[longestIndex];
		return textSize = layoutText(hitBounds, trail, null);
	}

	/**
	 * Prepares the item offsets for drawing with respect to the text alignment.
	 */
	private void measureItems() {
		// No measuring happens until a text size exists.
		if ( textSize == 0 ) return;
		paint.setTextSize(textSize);
		for ( int i = 0; i < items.length; ++i ) {
			paint.getTextPath(items[i], 0, items[i].length(), 0f, 0f, path);
			path.computeBounds(textRect, true);
			// Right-aligns each item against hitBounds.right.
			itemOffsets[i] = (int) ( hitBounds.right - textRect.width() );
		}
	}

	@Override
	public void draw( final Canvas canvas ) {
		if ( !visible ) return;
		if ( layoutTextSize == 0 ) {
			computeTextSize();
		}
		updateGradient();
		drawFrame(canvas, gradient);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1f);
		paint.setTextSize(textSize);
		contentBounds.copyFrom(hitBounds);
		if ( state == 2 ) {
			contentBounds.moveTo(hitBounds.right - ( labelRight - hitBounds.left ), contentBounds.top);
		}
		drawLabel(canvas, text, contentBounds.left, contentBounds.bottom, getAlpha());
		if ( !dragging && scrollOffset == 0 ) {
			if ( showBoxes ) {
				drawSelectionBox(canvas, 0, selectedIndex == 1);
			}
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1f);
			paint.setTextSize(textSize);
			drawLabel(canvas, items[selectedIndex],
					( state == 0 ) ? itemOffsets[selectedIndex] : hitBounds.left,
					hitBounds.bottom, getAlpha());
		} else {
			// Draw the current and neighbouring items, clipped to the widget's area
			canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
			hitBounds.copyToRectF(drawRect);
			// Negative insets enlarge the clip by half the width on each side and by 8 px
			// vertically, so neighbouring rows show at their edges.
			drawRect.inset(-hitBounds.width() / 2, -8f);
			canvas.clipRect(drawRect);
			if ( showBoxes ) {
				if ( scrollIndex == 0 ) {
					drawSelectionBox(canvas, -scrollOffset, false);
					drawSelectionBox(canvas, getStepHeight() - scrollOffset, true);
				} else {
					drawSelectionBox(canvas, -( getStepHeight() + scrollOffset ), false);
					drawSelectionBox(canvas, -scrollOffset, true);
				}
			}
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1f);
			paint.setTextSize(textSize);
			int a;
			if ( scrollIndex != 0 ) {
				final int height = getStepHeight() + scrollOffset;
				// The previous item is invisible at rest (height equals one step) and fades in as
				// the offset turns negative.
				a = 0xFF - Math.abs(height * 0xFF / getStepHeight());
				a = MathUtils.clampInt(a, 0, 0xFF);
				drawLabel(canvas, items[scrollIndex - 1],
						( state == 0 ) ? itemOffsets[scrollIndex - 1] : hitBounds.left,
						hitBounds.bottom - height, a);
			}
			a = 0xFF - Math.abs(scrollOffset * 0xFF / getStepHeight());
			a = MathUtils.clampInt(a, 0, 0xFF);
			drawLabel(canvas, items[scrollIndex],
					( state == 0 ) ? itemOffsets[scrollIndex] : hitBounds.left,
					hitBounds.bottom - scrollOffset, a);
			if ( scrollIndex != items.length - 1 ) {
				final int height = getStepHeight() - scrollOffset;
				a = 0xFF - Math.abs(height * 0xFF / getStepHeight());
				a = MathUtils.clampInt(a, 0, 0xFF);
				drawLabel(canvas, items[scrollIndex + 1],
						( state == 0 ) ? itemOffsets[scrollIndex + 1] : hitBounds.left,
						hitBounds.bottom + height, a);
			}
			// Update scrolling animation
			if ( !dragging && Math.abs(scrollOffset += scrollDirection) >= getStepHeight() ) {
				scrollOffset = 0;
			}
			canvas.restore();
			drawIconAt(canvas,
					( state == 0 ) ? ( hitBounds.right + bounds.right ) / 2 : ( hitBounds.left + bounds.left ) / 2,
					hitBounds.centerY(), arrowBitmap, arrowAlpha);
			// fadeStep is -1 while dragging, so the arrow stays opaque until release starts the
			// fade.
			if ( fadeStep > 0 && ( arrowAlpha -= fadeStep ) < 0 ) {
				fadeStep = -1;
				arrowAlpha = 0;
			}
		}
		if ( !isSelected() ) {
			drawIconAt(canvas,
					( state == 0 ) ? ( hitBounds.right + bounds.right ) / 2 : ( hitBounds.left + bounds.left ) / 2,
					hitBounds.centerY(), arrowHoleBitmap, getAlpha());
		}
	}

	/**
	 * Helper function to draw an arrow icon centered on a point.
	 *
	 * @param canvas The canvas to draw the icon on.
	 * @param cx     The x-coordinate of the icon's center, in pixels.
	 * @param cy     The y-coordinate of the icon's center, in pixels.
	 * @param bp     The arrow icon to draw.
	 * @param alpha  The alpha to draw the icon with.
	 */
	private void drawIconAt( final Canvas canvas, final int cx, final int cy, final Bitmap bp, final int alpha ) {
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(alpha);
		// h is half of 1.25 times the row height; the icon is h wide and 2h tall, so a row 20 px
		// high gives 12 by 24.
		final int h = (int) ( hitBounds.height() * 1.25f ) / 2;
		drawRect.set(cx - h / 2, cy - h, cx + h / 2, cy + h);
		canvas.drawBitmap(bp, null, drawRect, paint);
	}

	/**
	 * Assigns the selectable strings to be displayed in this list.
	 *
	 * @param data A String array to use for the items in this list.
	 */
	public void setItems( final String... data ) {
		setItemsAt(data, data.length, 0);
	}

	/**
	 * Assigns the first strings of an array as the items of this list and selects one of them.
	 *
	 * @param strings The string array to use when setting the items.
	 * @param length  The number of strings to use.
	 * @param initialIndex The index of the initially selected item.
	 */
	public void setItemsAt( final String[] strings, final int length, final int initialIndex ) {
		// When the counts match, the caller's array is used directly rather than copied.
		if ( strings.length != length ) {
			items = new String[length];
			for ( int i = 0; i < length; ++i ) {
				items[i] = strings[i];
			}
		} else {
			items = strings;
		}
		longestIndex = 0;
		for ( int i = 1; i < length; ++i ) {
			// Longest is judged by character count, not by measured width.
			if ( items[i].length() > items[longestIndex].length() ) longestIndex = i;
		}
		selectedIndex = initialIndex;
		// Sized from the source array, so there is at least one offset per item.
		if ( itemOffsets == null || itemOffsets.length != strings.length ) {
			itemOffsets = new int[strings.length];
		}
		measureItems();
	}

	@Override
	public boolean onTouchEvent( final MotionEvent event ) {
		if ( !isEnabled() || !visible ) return false;
		boolean handled = false;
		final int eventX = (int) event.getX();
		final int eventY = (int) event.getY();
		// pressed is cleared on every event, so it is true only after an ACTION_DOWN on the label.
		pressed = false;
		touchBounds.copyFrom(hitBounds);
		// The drag area runs from the selected item's text to the widget's right edge; in state 2
		// it moves to the left edge.
		touchBounds.left = itemOffsets[selectedIndex];
		touchBounds.right = bounds.right;
		if ( state == 2 ) {
			touchBounds.moveTo(bounds.left, hitBounds.top);
		}
		// While dragging, every event goes to handleDrag, even outside the area.
		if ( touchBounds.contains(eventX, eventY) || dragging ) {
			handled = handleDrag(event);
		} else {
			touchBounds.left = hitBounds.left;
			touchBounds.right = labelRight;
			if ( state == 2 ) {
				touchBounds.moveTo(bounds.right - ( touchBounds.right - touchBounds.left ), hitBounds.top);
			}
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				if ( touchBounds.contains(eventX, eventY) ) {
					pressed = true;
					handled = true;
				}
			}
		}
		if ( event.getAction() == MotionEvent.ACTION_UP ) {
			if ( dragging ) {
				final int stepHeight = getStepHeight();
				// A remainder takes the sign of the dividend, so this branch is taken only for a
				// zero or downward drag.
				if ( dragDistance % stepHeight >= 0 ) {
					selectedIndex += MathUtils.roundedDiv(dragDistance, stepHeight);
					if ( scrollOffset > stepHeight / 2 ) {
						scrollDirection = 1;
					} else {
						scrollDirection = -1;
					}
				} else {
					// Rounds a negative drag to the nearest step; with a step of 30, -40 gives
					// (-55)/30 = -1 and -50 gives (-65)/30 = -2.
					selectedIndex += ( dragDistance - stepHeight / 2 ) / stepHeight;
					if ( -scrollOffset <= stepHeight / 2 ) {
						scrollDirection = 1;
					} else {
						scrollDirection = -1;
					}
				}
				selectedIndex = MathUtils.clampInt(selectedIndex, 0, items.length - 1);
				if ( scrollOffset != 0 ) {
					int d;
					if ( scrollDirection > 0 ) {
						d = scrollOffset > 0 ? stepHeight - scrollOffset : Math.abs(scrollOffset);
					} else {
						d = scrollOffset > 0 ? scrollOffset : stepHeight - Math.abs(scrollOffset);
					}
					// The arrow loses this much alpha per frame, so it fades over about d frames;
					// d = 12 gives 21 per frame.
					fadeStep = 0xFF / d;
				}
			}
			dragging = false;
		}
		if ( handled && owner != null ) {
			owner.onCellTouched(this, event.getAction());
		}

		return handled;
	}

	@Override
	public int getTextSize() {
		// Reports the computed text size.
		return computeTextSize();
	}

	@Override
	public void layoutAt( final int textSize ) {
		layoutTextSize = textSize;
		this.textSize = textSize;
		prepareLayout();
		measureItems();

		paint.setTextSize(textSize);
		paint.getTextPath(text, 0, text.length(), 0f, 0f, path);
		path.computeBounds(textRect, true);
		labelRight = (int) ( hitBounds.left + textRect.width() );

		// Centers the hit area vertically on the label text, then shrinks it to the text height.
		hitBounds.top += ( hitBounds.height() - textRect.height() ) / 2f;
		hitBounds.setHeight((int) textRect.height());
	}

	/**
	 * Sets whether selection boxes are drawn around the items.
	 *
	 * @param boxes true to draw the boxes, false to hide them.
	 */
	public void setShowBoxes( final boolean boxes ) {
		this.showBoxes = boxes;
	}

	/**
	 * @return The index of the currently selected item.
	 */
	@Override
	public int getValue() {
		return selectedIndex;
	}

	public void setSelectedIndex( final int i ) {
		this.selectedIndex = i;
	}

	public int getItemCount() {
		return items.length;
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean isPressed() {
		return pressed;
	}
}
