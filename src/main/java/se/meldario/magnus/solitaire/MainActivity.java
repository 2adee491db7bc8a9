/*
 * Runs a solitaire game screen. onCreate looks up the score, timer and pile views in the layout,
 * loads saved statistics from the default shared preferences, attaches a shared drag listener to
 * every pile and deals a first game. Card gestures come back through the
 * PlayingCard.OnGestureListener callbacks, which move cards between piles, update the scorekeeper
 * and start the timer. The _ongoing flag decides whether new game and exit ask for confirmation
 * and record a loss. deal() resets score, timer and flag, and onDestroy writes the statistics back
 * as a string.
 */
package se.meldario.magnus.solitaire;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.meldario.magnus.solitaire.ui.FoundationPile;
import se.meldario.magnus.solitaire.ui.PlayingCard;
import se.meldario.magnus.solitaire.ui.PlayingCardPile;
import se.meldario.magnus.solitaire.ui.PreferencesActivity;
import se.meldario.magnus.solitaire.ui.Scorekeeper;
import se.meldario.magnus.solitaire.ui.StockPile;
import se.meldario.magnus.solitaire.ui.TableauPile;
import se.meldario.magnus.solitaire.ui.TalonPile;
import se.meldario.magnus.solitaire.ui.Timer;
import se.meldario.magnus.solitaire.utility.Common;
import se.meldario.magnus.solitaire.utility.Constant;
import se.meldario.magnus.solitaire.utility.PlayingCardDeck;
import se.meldario.magnus.solitaire.utility.PlayingCardPileOnDragListener;
import se.meldario.magnus.solitaire.utility.SharedPreferencesHelper;
import se.meldario.magnus.solitaire.value.Statistics;

/**
 * Acts as the card gesture listener (it is passed to PlayingCardDeck) and as the click listener
 * for the preferences popup menu.
 */
public class MainActivity extends AppCompatActivity implements PlayingCard.OnGestureListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Receives timer ticks (see onCreate). It also scores every flip and move, and decides
     * solvability, win and hints from the four pile groups.
     */
    private Scorekeeper _scorekeeper;
    private Timer _timer;
    /**
     * Loaded from preferences in onCreate and saved in onDestroy. Each game result is added here:
     * a win from onMove, a loss from new game, exit or giving up.
     */
    private Statistics _statistics;
    private PlayingCardDeck _playingCardDeck;
    private TalonPile _talonPile;
    private StockPile _stockPile;
    /**
     * Filled in layout order by getPlayingCardPileDescendants. Double taps try these piles in that
     * order and use the first one that accepts the card.
     */
    private List<FoundationPile> _foundationPile;
    private List<TableauPile> _tableauPile;
    /**
     * Long press is disabled. The detector only sees touches passed on by onTouchEvent, which
     * means touches that no child view consumed.
     */
    private GestureDetector _gestureDetector;
    /**
     * Becomes true on the first flip, or on a move that does not win. It goes back to false in
     * deal() and when the player gives up. While it is true, new game and exit ask before going
     * on.
     */
    private boolean _ongoing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception during setup is caught and shown in an error dialog instead of ending the
        // activity. Fields assigned after the failing step stay null.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_main);

            // One listener instance is shared by every pile found under the table view.
            final PlayingCardPileOnDragListener onDragListener = new PlayingCardPileOnDragListener(this);

            // Passing false writes the XML defaults only if they have not been applied before, so
            // values the user chose are kept.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

            _ongoing = false;

            _scorekeeper = this.findViewById(R.id.game_score);

            _timer = this.findViewById(R.id.game_time);
            // The scorekeeper is notified on each timer tick.
            _timer.setOnTickListener(_scorekeeper);

            _playingCardDeck = new PlayingCardDeck(this, this);

            // Statistics are stored as one serialized string. On first run nothing is stored, so a
            // fresh Statistics object is used.
            String value = PreferenceManager.getDefaultSharedPreferences(this).getString(Constant.STATISTICS_IDENTIFIER, null);

            if (value != null)
                _statistics = Statistics.deserialize(value);
            else
                _statistics = new Statistics();

            _gestureDetector = new GestureDetector(this, new GestureListener());
            _gestureDetector.setIsLongpressEnabled(false);

            _stockPile = this.findViewById(R.id.stock_pile);
            // The listener reads _talonPile, _tableauPile and _foundationPile when it is clicked,
            // not when it is set. So assigning those fields later in onCreate works.
            _stockPile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // While the scorekeeper reports the game as solvable, the talon is recycled
                    // straight into the stock. Cards are popped from the talon until pop returns
                    // null, and pushed to the stock in popped order.
                    if (_scorekeeper.isSolvable(_tableauPile, _foundationPile, _stockPile, _talonPile, MainActivity.this) == true) {
                        List<PlayingCard> flip = new ArrayList<>();

                        while (true) {
                            PlayingCard pc = _talonPile.pop();

                            if (pc == null)
                                break;

                            flip.add(pc);
                        }

                        _stockPile.push(flip);
                    } else {
                        // Otherwise the player chooses: a new game records a loss, while keep
                        // playing moves the talon back to the stock all the same.
                        AlertDialog.Builder builder = Common.createDialog(MainActivity.this, MainActivity.this.getString(R.string.scorekeeper_no_more_moves_title), MainActivity.this.getString(R.string.scorekeeper_no_more_moves_message), R.drawable.information);

                        builder.setPositiveButton(R.string.scorekeeper_no_more_moves_new_game_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // The loss is recorded with the current time and score before the
                                // timer stops.
                                _statistics.addGameResult(_timer.getTime(), _scorekeeper.getScore(), false);

                                _timer.stop();

                                // Clearing the flag means a later new game or exit does not ask
                                // again or record a second loss.
                                _ongoing = false;

                                AlertDialog.Builder builder = Common.createDialog(MainActivity.this, _statistics.getLostView(MainActivity.this), MainActivity.this.getString(R.string.statistics_lost_title), R.drawable.information);

                                builder.setPositiveButton(R.string.statistics_play_again_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        deal();
                                    }
                                }).setNegativeButton(R.string.statistics_exit_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        MainActivity.this.finishAndRemoveTask();
                                    }
                                });

                                AlertDialog alertDialog = builder.create();

                                alertDialog.show();
                            }
                        }).setNegativeButton(R.string.scorekeeper_no_more_moves_keep_playing_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // This drains the talon into the stock the same way as the
                                // solvable branch.
                                List<PlayingCard> flip = new ArrayList<>();

                                while (true) {
                                    PlayingCard pc = _talonPile.pop();

                                    if (pc == null)
                                        break;

                                    flip.add(pc);
                                }

                                _stockPile.push(flip);
                            }
                        });

                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();
                    }
                }
            });

            // Talon pile
            _talonPile = this.findViewById(R.id.talon_pile);

            // Foundation piles, tableau piles and actual game
            _foundationPile = new ArrayList<>(4);
            // The capacities are only sizing hints. The lists hold whatever piles the layout
            // contains.
            _tableauPile = new ArrayList<>(7);

            // Each pile found under the table gets the drag listener. Only foundation and tableau
            // piles are also collected. Other pile kinds, such as the stock or talon if they sit
            // under the table, get the listener only.
            for (Iterator<PlayingCardPile> iterator = getPlayingCardPileDescendants(this.findViewById(R.id.playing_card_table)).iterator(); iterator.hasNext(); ) {
                PlayingCardPile pcp = iterator.next();

                pcp.setOnDragListener(onDragListener);

                if (pcp instanceof FoundationPile) {
                    _foundationPile.add((FoundationPile) pcp);
                } else if (pcp instanceof TableauPile) {
                    _tableauPile.add((TableauPile) pcp);
                }
            }

            // Dealing needs the tableau and stock piles found above, so it must run after the
            // loop.
            deal();

            this.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.createDialog(MainActivity.this, MainActivity.this.getString(R.string.help_title), MainActivity.this.getString(R.string.help_message), R.drawable.help).show();
                }
            });

            this.findViewById(R.id.preferences_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);

                    popupMenu.setOnMenuItemClickListener(MainActivity.this);

                    popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());

                    popupMenu.show();
                }
            });

            this.findViewById(R.id.new_game_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A game that has not started is replaced without asking and without any
                    // statistics entry.
                    if (_ongoing == true) {
                        AlertDialog.Builder builder = Common.createDialog(MainActivity.this, MainActivity.this.getString(R.string.scorekeeper_new_game_title), MainActivity.this.getString(R.string.scorekeeper_new_game_message), R.drawable.information);

                        builder.setPositiveButton(R.string.scorekeeper_new_game_new_game_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // A won game already had its win recorded in onMove. This check
                                // keeps it from also being counted as a loss.
                                if (!_scorekeeper.isWon(_tableauPile, _foundationPile, _stockPile, _talonPile))
                                    _statistics.addGameResult(_timer.getTime(), _scorekeeper.getScore(), false);

                                deal();
                            }
                        }).setNegativeButton(R.string.scorekeeper_new_game_keep_playing_button, null);

                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();
                    } else {
                        deal();
                    }
                }
            });

            // Works like the new game button: a started game asks first and records a loss unless
            // it was already won.
            this.findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_ongoing == true) {
                        AlertDialog.Builder builder = Common.createDialog(MainActivity.this, MainActivity.this.getString(R.string.main_exit_title), MainActivity.this.getString(R.string.main_exit_message), R.drawable.information);

                        builder.setPositiveButton(R.string.main_exit_exit_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (!_scorekeeper.isWon(_tableauPile, _foundationPile, _stockPile, _talonPile))
                                    _statistics.addGameResult(_timer.getTime(), _scorekeeper.getScore(), false);

                                MainActivity.this.finishAndRemoveTask();
                            }
                        }).setNegativeButton(R.string.main_exit_keep_playing_button, null);

                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();
                    } else {
                        MainActivity.this.finishAndRemoveTask();
                    }
                }
            });
        } catch (Exception e) {
            // The exception message is formatted into the error text. It may be null for
            // exceptions created without a message.
            AlertDialog.Builder builder = Common.createDialog(this, this.getString(R.string.on_create_error_title), this.getString(R.string.on_create_error_message, e.getMessage()), R.drawable.alert);

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // apply() queues the write without blocking teardown. It saves everything collected this
        // session, including a statistics clear.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(Constant.STATISTICS_IDENTIFIER, Statistics.serialize(_statistics)).apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only touches that no card or pile consumed reach the activity. The detector turns them
        // into the table-wide double tap handled by GestureListener.
        return _gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_hint:
                // getHint returns a string resource id, which is resolved here for the dialog
                // text.
                Common.createDialog(this, MainActivity.this.getString(R.string.scorekeeper_hint_title), MainActivity.this.getString(_scorekeeper.getHint(_tableauPile, _foundationPile, _stockPile, _talonPile, this)), R.drawable.information).show();
                return true;
            case R.id.menu_statistics:
                AlertDialog.Builder builder = Common.createDialog(this, _statistics.getStatisticsView(this), this.getString(R.string.statistics_title), R.drawable.information);

                builder.setPositiveButton(R.string.statistics_close_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.statistics_clear_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing the statistics also deals a new game, and the current game is
                        // not recorded.
                        _statistics.clear();
                        deal();
                    }
                });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();
                return true;
            case R.id.menu_preferences:
                // The request code is matched in onActivityResult.
                startActivityForResult(new Intent(this, PreferencesActivity.class), Constant.CHANGE_PREFERENCES_CODE);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The preferences screen reports changes through a boolean extra. A missing extra counts
        // as no change.
        if (requestCode == Constant.CHANGE_PREFERENCES_CODE) {
            boolean changed = intent.getBooleanExtra(Constant.PREFERENCES_CHANGED_IDENTIFIER, false);

            if (changed == true) {
                AlertDialog.Builder builder = Common.createDialog(this, MainActivity.this.getString(R.string.scorekeeper_change_title), MainActivity.this.getString(R.string.scorekeeper_change_message), R.drawable.information);

                builder.setPositiveButton(R.string.scorekeeper_change_new_game_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepting changed preferences starts over: statistics are cleared and a
                        // new game is dealt.
                        _statistics.clear();
                        deal();
                    }
                }).setNegativeButton(R.string.scorekeeper_change_keep_playing_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Keeping the current game rolls the preferences back through the helper.
                        SharedPreferencesHelper.restorePreferences(MainActivity.this);
                    }
                });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }
        }
    }

    // PlayingCard.OnGestureListener - Start
    @Override
    public void onSingleTap(PlayingCardPile sender, PlayingCard pc) {
        // The number of cards to flip comes from preferences. The loop runs that many times and
        // pops only while the pile has a card. For example, a count of 3 with 2 cards left gives a
        // list of 2, and all of it goes to the talon in popped order.
        int count = SharedPreferencesHelper.getFlipOverPlayingCardNumber(this);

        List<PlayingCard> flip = new ArrayList<>();

        if (sender.isValidSingleTap(pc) == true) {
            for (int i = 0; i < count; i++) {
                if (sender.peek() != null)
                    flip.add(sender.pop());
            }

            _talonPile.push(flip);
        }
    }

    @Override
    public void onDoubleTap(PlayingCardPile sender, PlayingCard pc) {
        // The first foundation that accepts pc receives whatever sender.pop() returns. At most one
        // card moves per tap.
        if (sender.isValidDoubleTap(pc) == true) {
            for (Iterator<FoundationPile> iterator = _foundationPile.iterator(); iterator.hasNext(); ) {
                FoundationPile fp = iterator.next();

                if (fp.isValidPush(pc) == true) {
                    fp.push(sender.pop());
                    break;
                }
            }
        }
    }

    /**
     * A flip is scored with the sender as both origin and destination.
     */
    @Override
    public void onFlip(PlayingCardPile sender, PlayingCard pc) {
        // Increment score
        _scorekeeper.increment(sender, sender, pc);

        // Start timer
        if (SharedPreferencesHelper.isGameTimed(this) == true)
            _timer.start();

        _ongoing = true;
    }

    @Override
    public void onMove(PlayingCardPile origin, PlayingCardPile destination, PlayingCard pc) {
        // Increment score
        _scorekeeper.increment(origin, destination, pc);

        // Game won?
        if (_scorekeeper.isWon(_tableauPile, _foundationPile, _stockPile, _talonPile) == true) {
            _statistics.addGameResult(_timer.getTime(), _scorekeeper.getScore(), true);

            AlertDialog.Builder builder = Common.createDialog(this, _statistics.getWonView(this), this.getString(R.string.statistics_won_title), R.drawable.information);

            builder.setPositiveButton(R.string.statistics_play_again_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    deal();
                }
            }).setNegativeButton(R.string.statistics_exit_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    MainActivity.this.finishAndRemoveTask();
                }
            });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        } else {
            if (SharedPreferencesHelper.isGameTimed(this) == true)
                _timer.start();

            _ongoing = true;
        }
    }
    // PlayingCard.OnGestureListener - End

    private void deal() {
        // Order of a fresh game: shuffle, fill the tableau and stock, reset the score, stop the
        // timer, then clear the started flag.
        _playingCardDeck.shuffle();

        _playingCardDeck.push(_tableauPile, _stockPile);

        _scorekeeper.reset();

        _timer.stop();

        _ongoing = false;
    }

    /**
     * A double tap on the table moves cards to the foundations over repeated passes until a whole
     * pass moves nothing. The talon is checked first, then the tableau in layout order. Each pile
     * gives at most its top card per pass. For example, moving an ace may expose a two, which the
     * next pass can then place. Every move removes a card from these piles, so the loop ends.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // Double tap -> Override default behaviour and move all valid cards to Foundation piles...
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            List<PlayingCardPile> playingCardPile = new ArrayList<>();

            playingCardPile.add(_talonPile);
            playingCardPile.addAll(_tableauPile);

            boolean again = true;

            while (again == true) {
                again = false;

                for (Iterator<PlayingCardPile> iterator1 = playingCardPile.iterator(); iterator1.hasNext(); ) {
                    PlayingCardPile pcp = iterator1.next();

                    PlayingCard pc = pcp.peek();

                    if (pc != null) {
                        for (Iterator<FoundationPile> iterator2 = _foundationPile.iterator(); iterator2.hasNext(); ) {
                            FoundationPile fp = iterator2.next();

                            if (fp.isValidPush(pc) == true) {
                                fp.push(pcp.pop());

                                again = true;

                                break;
                            }
                        }
                    }
                }
            }

            // Returning true consumes the double tap.
            return true;
        }
    }

    /**
     * Depth-first search in child order. A pile that is itself a ViewGroup still has its own pile
     * descendants searched. A view that is not a ViewGroup gives an empty list.
     */
    private List<PlayingCardPile> getPlayingCardPileDescendants(View v) {
        List<PlayingCardPile> descendants = new ArrayList<>();
        
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            int count = vg.getChildCount();

            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);

                if (child instanceof PlayingCardPile)
                    descendants.add((PlayingCardPile) child);

                descendants.addAll(this.getPlayingCardPileDescendants(child));
            }
        }

        return descendants;
    }
}
