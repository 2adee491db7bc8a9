/*
 * A text view showing elapsed game time in whole seconds. start runs a CountDownTimer lasting
 * Long.MAX_VALUE with a one-second interval, and elapsed time is read back as Long.MAX_VALUE minus
 * the time left. Each tick stores the milliseconds, passes whole seconds to the optional listener
 * and rewrites the text. start does nothing while running and stop does nothing when stopped; stop
 * also resets the time and the display to 0.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import se.meldario.magnus.solitaire.R;

public class Timer extends AppCompatTextView {

    public interface OnTickListener {
        void onTick(long seconds);
    }

    // -----------------------------------------------------------------------------------------------------
    // Tick interval in milliseconds
    //
    private static final int TICK_INTERVAL = 1000;

    // -----------------------------------------------------------------------------------------------------
    // Fields
    //
    private final Context _context;
    private boolean _running = false;
    /**
     * Elapsed milliseconds of the running game; zero before start and after stop.
     */
    private long _milliseconds = 0L;
    private CountDownTimer _stopwatch;
    private OnTickListener _onTickListener;

    public Timer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        _context = context;
        this.setText(context.getString(R.string.main_game_time_template, 0));
    }

    public long getTime() {
        return _milliseconds;
    }

    public void setOnTickListener(OnTickListener onTickListener) {
        _onTickListener = onTickListener;
    }

    public void start() {
        if (!_running) {
            _running = true;
            _milliseconds = 0L;
            // The countdown is so long it never finishes in practice, which is why onFinish is
            // empty.
            _stopwatch = new CountDownTimer(Long.MAX_VALUE, Timer.TICK_INTERVAL) {

                @Override
                public void onTick(long milliSecondsLeft) {
                    // For example, 3000 ms left below Long.MAX_VALUE gives 3000 elapsed, shown as
                    // 3 s. Integer division truncates, so 2999 ms shows as 2.
                    Timer.this._milliseconds = (Long.MAX_VALUE - milliSecondsLeft);
                    if (Timer.this._onTickListener != null) {
                        Timer.this._onTickListener.onTick(Timer.this._milliseconds / Timer.TICK_INTERVAL);
                    }
                    Timer.this.setText(Timer.this._context.getString(R.string.main_game_time_template, Timer.this._milliseconds / Timer.TICK_INTERVAL));
                }

                @Override
                public void onFinish() { }
            }.start();
        }
    }

    public void stop() {
        if (this._running) {
            _running = false;
            // After stop, getTime returns 0, so callers must read it before stopping.
            _milliseconds = 0L;
            _stopwatch.cancel();
            this.setText(this._context.getString(R.string.main_game_time_template, 0));
        }
    }
}
