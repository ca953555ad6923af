/*
 * Forwards pen, finger, eraser, side-button and hover input from the pen event library to native
 * code through native_stylusCallback. NTStylusInitialise registers touch and hover listeners on
 * the view that has focus at that moment. Each listener tags the event with one of the event type
 * constants and passes it to handleEvent, which turns the Android action into one of the action
 * constants. Button presses skip handleEvent and send a fixed event with pointer id 0 and
 * coordinates 0, 0. The constants are the values passed as the type and action arguments of the
 * native callback.
 */
import android.view.MotionEvent;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;

class NTStylus
{
    private static final String TAG = "NTStylus";

	// Event types.
    private static final int NTSTYLUS_EVENTTYPE_FINGER		= 0;
    private static final int NTSTYLUS_EVENTTYPE_PEN			= 1;
    private static final int NTSTYLUS_EVENTTYPE_ERASER		= 2;
    private static final int NTSTYLUS_EVENTTYPE_BUTTON		= 3;
    private static final int NTSTYLUS_EVENTTYPE_HOVER		= 4;

	// Action types.
    private static final int NTSTYLUS_ACTION_TOUCHUP		= 0;
    private static final int NTSTYLUS_ACTION_TOUCHDOWN		= 1;
    private static final int NTSTYLUS_ACTION_TOUCHMOVE 		= 2;
    private static final int NTSTYLUS_ACTION_TOUCHCANCEL 	= 3;
    private static final int NTSTYLUS_ACTION_HOVER_ENTER	= 4;
    private static final int NTSTYLUS_ACTION_HOVER_EXIT		= 5;
    private static final int NTSTYLUS_ACTION_HOVER_MOVE		= 6;

	private SPenEventLibrary mSPenEventLibrary;
	private View mView;

	/**
	 * Implemented in native code; receives pointer id, event type, action and view coordinates in
	 * pixels.
	 */
	private native static void native_stylusCallback( int id, int type, int action, float x, float y );

	/**
	 * Always returns true, so each event passed in is reported as handled.
	 */
	private boolean handleEvent( int type, MotionEvent event )
	{
		int action = event.getActionMasked();
		int index;
		// Only secondary pointer events refer to a pointer other than the first.
		switch( action )
		{
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// For a secondary pointer going down or up, the action index picks which pointer
			// changed; every other action reports the first pointer.
			index = event.getActionIndex();
			break;
		default:
			index = 0;
			break;
		}
		int id = event.getPointerId( index );
		// Both first-pointer and secondary-pointer down map to TOUCHDOWN, and both ups to TOUCHUP,
		// so native code tells pointers apart by id only.
		switch( action )
		{
		case MotionEvent.ACTION_DOWN:
			native_stylusCallback( id, type, NTSTYLUS_ACTION_TOUCHDOWN, event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_UP:
			native_stylusCallback( id, type, NTSTYLUS_ACTION_TOUCHUP, event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event carries every active pointer, so one callback is sent per pointer, each
			// with its own id and position.
			for( int i = 0; i < event.getPointerCount(); ++i )
			{
				native_stylusCallback( event.getPointerId( i ), type, NTSTYLUS_ACTION_TOUCHMOVE, event.getX( i ),
										event.getY( i ) );
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			native_stylusCallback( id, type, NTSTYLUS_ACTION_TOUCHCANCEL, event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Coordinates come from the changed pointer's index, not pointer 0, which would be a
			// different finger.
			native_stylusCallback( id, type, NTSTYLUS_ACTION_TOUCHDOWN, event.getX( index ), event.getY( index ) );
			break;
		case MotionEvent.ACTION_POINTER_UP:
			native_stylusCallback( id, type, NTSTYLUS_ACTION_TOUCHUP, event.getX( index ), event.getY( index ) );
			break;
		case MotionEvent.ACTION_HOVER_ENTER:
			native_stylusCallback( id, type, NTSTYLUS_ACTION_HOVER_ENTER, event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			native_stylusCallback( id, type, NTSTYLUS_ACTION_HOVER_EXIT, event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			native_stylusCallback( id, type, NTSTYLUS_ACTION_HOVER_MOVE, event.getX(), event.getY() );
			break;
		// Any other action, such as outside touches, is consumed without a callback.
		default:
			break;
		}
		return true;
	}

	/**
	 * Must be called once a view has focus, since the listeners attach to the focused view.
	 */
	public void NTStylusInitialise()
	{
		mView = LoaderActivity.m_Activity.getCurrentFocus();
		mSPenEventLibrary = new SPenEventLibrary();
		mSPenEventLibrary.setSPenTouchListener
		(
			mView,
			new SPenTouchListener()
			{
				@Override
				public boolean onTouchPen( View v, MotionEvent event )
				{
					return handleEvent( NTSTYLUS_EVENTTYPE_PEN, event );
				}

				@Override
				public boolean onTouchFinger( View v, MotionEvent event )
				{
					return handleEvent( NTSTYLUS_EVENTTYPE_FINGER, event );
				}

				@Override
				public boolean onTouchPenEraser( View v, MotionEvent event )
				{
					return handleEvent( NTSTYLUS_EVENTTYPE_ERASER, event );
				}

				@Override
				public void onTouchButtonDown( View v, MotionEvent event)
				{
					// Button events carry no position; native code gets id 0 and coordinates 0, 0.
					native_stylusCallback( 0, NTSTYLUS_EVENTTYPE_BUTTON, NTSTYLUS_ACTION_TOUCHDOWN, 0, 0 );
				}

				@Override
				public void onTouchButtonUp( View v, MotionEvent event)
				{
					native_stylusCallback( 0, NTSTYLUS_EVENTTYPE_BUTTON, NTSTYLUS_ACTION_TOUCHUP, 0, 0 );
				}
			}
		);

		mSPenEventLibrary.setSPenHoverListener
		(
			mView,
			new SPenHoverListener()
			{
				@Override
				public boolean onHover( View v, MotionEvent event )
				{
					return handleEvent( NTSTYLUS_EVENTTYPE_HOVER, event );
				}

				@Override
				public void onHoverButtonDown( View v, MotionEvent event )
				{
					// Button presses while hovering are sent as hover events with whatever action
					// the event holds; the return value is discarded because this callback returns
					// nothing.
					handleEvent( NTSTYLUS_EVENTTYPE_HOVER, event );
				}

				@Override
				public void onHoverButtonUp( View v, MotionEvent event )
				{
					handleEvent( NTSTYLUS_EVENTTYPE_HOVER, event );
				}
			}
		);
	}
}
