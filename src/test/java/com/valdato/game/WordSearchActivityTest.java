/*
 * Robolectric tests that drive WordSearchActivity only through its views and then check what the
 * views show. setUp clears the app's static state and starts a fresh activity. The helpers read
 * the letter grid and the word list back out of the view tree as strings. find locates a word's
 * end cells in those strings, and touch and drag turn cell coordinates into MotionEvents sent to
 * the grid view. Each step idles the main looper so that posted work has run before anything is
 * asserted, and the last tests call Grid and Preferences directly.
 */
package com.valdato.game;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdato.game.database.DatabaseIO;
import com.valdato.game.model.Grid;
import com.valdato.game.model.Preferences;
import com.valdato.game.model.dictionary.DictionaryFactory;
import com.valdato.game.util.TextToSpeechUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordSearchActivityTest {
    /**
     * Replaced by every call to start, so all helpers read from the newest activity, including
     * after a restore.
     */
    private ActivityController<WordSearchActivity> controller;
    private WordSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app's static singletons outlive a test: start each test without them.
        Field database = DatabaseIO.class.getDeclaredField("databaseIO");
        database.setAccessible(true);
        // The previous test's instance is closed before its reference is dropped, so it is not
        // left open behind the new one.
        if (database.get(null) != null) ((DatabaseIO) database.get(null)).close();
        database.set(null, null);
        // Each test begins as if the speech engine had not reported ready; the tapping test relies
        // on this when it expects no speech before onInit.
        TextToSpeechUtil.initSuccess = false;
        start(null);
    }

    private void start(Bundle savedInstanceState) {
        controller = Robolectric.buildActivity(WordSearchActivity.class);
        // setup() runs create, start, postCreate, resume and visible. With a bundle it also passes
        // the bundle to create and runs restoreInstanceState.
        controller = savedInstanceState == null ? controller.setup() : controller.setup(savedInstanceState);
        activity = controller.get();
        // Runs whatever the activity posted to the main looper while starting up.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView cell(Point point) {
        ViewGroup grid = activity.findViewById(R.id.grid_word_search);
        // The grid holds one child ViewGroup per row, indexed by y, and each row holds one
        // TextView per column, indexed by x.
        return (TextView) ((ViewGroup) grid.getChildAt(point.y)).getChildAt(point.x);
    }

    private List<String> gridRows() {
        ViewGroup grid = activity.findViewById(R.id.grid_word_search);
        List<String> rows = new ArrayList<>();
        for (int y = 0; y < grid.getChildCount(); y++) {
            StringBuilder row = new StringBuilder();
            // Uses the row count as the row length as well, so this assumes the grid is square.
            for (int x = 0; x < grid.getChildCount(); x++) {
                row.append(cell(new Point(x, y)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private List<TextView> wordLabels() {
        ViewGroup bottom = activity.findViewById(R.id.bottomWord);
        List<TextView> labels = new ArrayList<>();
        // The labels sit in rows under bottomWord and are flattened here in row order, which is
        // the order listedWords returns.
        for (int i = 0; i < bottom.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) bottom.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                labels.add((TextView) row.getChildAt(j));
            }
        }
        return labels;
    }

    private List<String> listedWords() {
        List<String> words = new ArrayList<>();
        for (TextView label : wordLabels()) {
            words.add(label.getText().toString());
        }
        return words;
    }

    private String timer() {
        return ((TextView) activity.findViewById(R.id.top_timer)).getText().toString();
    }

    private int background(Point point) {
        // Throws ClassCastException if a cell's background is not a plain ColorDrawable.
        return ((ColorDrawable) cell(point).getBackground()).getColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    /**
     * The first and last cell of word where it is spelled in a straight line of rows.
     */
    static Point[] find(List<String> rows, String word) {
        // Upper-cased to match the grid, which the first test shows holds only A to Z.
        String letters = word.toUpperCase(Locale.US);
        int size = rows.size();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Tries all eight directions from every cell and returns the first match, scanning
                // cells row by row. For example, "cat" in a first row "CAT…" matches at (0,0) with
                // dx=1 and dy=0, i reaches 3, and the result is (0,0) and (2,0).
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int i = 0;
                        // dx and dy both zero is skipped, so a direction that would stay on one
                        // cell never counts as a match.
                        while ((dx != 0 || dy != 0) && i < letters.length()
                                && x + dx * i >= 0 && x + dx * i < size && y + dy * i >= 0 && y + dy * i < size
                                && rows.get(y + dy * i).charAt(x + dx * i) == letters.charAt(i)) {
                            i++;
                        }
                        if (i == letters.length()) {
                            // The last cell is i-1 steps from the first, because the first letter
                            // is step 0.
                            return new Point[]{new Point(x, y), new Point(x + dx * (i - 1), y + dy * (i - 1))};
                        }
                    }
                }
            }
        }
        // Null means no straight-line match; drag(String) would then fail on ends[0].
        return null;
    }

    private void touch(int action, Point point) {
        ViewGroup grid = activity.findViewById(R.id.grid_word_search);
        int size = grid.getChildCount();
        // Aims at the centre of the cell, in grid-local pixels. For example, in a 600 px grid of
        // 12 cells, column 3 maps to 3.5 × 600 / 12 = 175. This needs the grid to be laid out,
        // which setup() has done.
        float x = (point.x + 0.5f) * grid.getWidth() / size;
        float y = (point.y + 0.5f) * grid.getHeight() / size;
        // Down time, event time and meta state are all zero.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /**
     * Only one MOVE goes straight to the last cell, so the activity must work out the line from
     * its two end cells alone.
     */
    private void drag(Point from, Point to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    private void drag(String word) {
        Point[] ends = find(gridRows(), word);
        drag(ends[0], ends[1]);
    }

    private Dialog latestDialog() {
        // Idles first so that a dialog posted by the last action has been shown.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newGameShowsLettersWordsUnderTheGridAndARunningTimer() throws Exception {
        List<String> rows = gridRows();
        assertEquals(12, rows.size());
        for (String row : rows) {
            // Every row must be exactly twelve capital letters.
            assertTrue(row, row.matches("[A-Z]{12}"));
        }
        List<String> words = listedWords();
        assertFalse(words.isEmpty());
        assertTrue(words.size() <= 12);
        for (String word : words) {
            // Each listed word must really be spelled in a straight line in the grid.
            assertNotNull(word, find(rows, word));
        }
        assertEquals("00:00", timer());
        // Both real time and the looper's clock move on about a second before the timer text is
        // read again.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals("00:00", timer());
    }

    @Test
    public void dragAcrossAListedWordFindsItAndADragAcrossNoWordChangesNothing() {
        List<String> words = listedWords();
        // A two-cell drag from the corner must leave the word list and the cell colour unchanged.
        drag(new Point(0, 0), new Point(1, 0));
        assertEquals(words, listedWords());
        assertEquals(color(R.color.cell_normal), background(new Point(1, 0)));

        String word = words.get(0);
        Point[] ends = find(gridRows(), word);
        // The finger is kept down (no UP yet) so the in-drag state can be checked: the letter box
        // shows the letter under the finger and that cell shows the selected colour.
        touch(MotionEvent.ACTION_DOWN, ends[0]);
        touch(MotionEvent.ACTION_MOVE, ends[1]);
        TextView letterBox = activity.findViewById(R.id.letter_box);
        assertEquals(View.VISIBLE, letterBox.getVisibility());
        assertEquals(cell(ends[1]).getText(), letterBox.getText());
        assertEquals(color(R.color.cell_selected), background(ends[1]));

        // Lifting the finger ends the drag. The word leaves the list, both end cells take the
        // found colour, the letter box hides and the word is spoken.
        touch(MotionEvent.ACTION_UP, ends[1]);
        assertFalse(listedWords().contains(word));
        assertEquals(words.size() - 1, listedWords().size());
        assertEquals(color(R.color.cell_found), background(ends[0]));
        assertEquals(color(R.color.cell_found), background(ends[1]));
        assertEquals(View.INVISIBLE, letterBox.getVisibility());
        assertEquals(word, shadowOf(TextToSpeechUtil.textToSpeech).getLastSpokenText());
    }

    @Test
    public void findingEveryWordShowsGameOverKeepsTheBestTimeAndNewGameDealsAFreshGrid() throws Exception {
        // The list is read once before the loop, so labels vanishing as words are found do not
        // disturb the loop.
        for (String word : listedWords()) {
            drag(word);
        }
        assertTrue(listedWords().isEmpty());
        LooperWait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title reads "New best time" because Robolectric starts each test with empty
        // preferences, so any finish beats no score.
        assertTrue(text(dialog, android.support.v7.appcompat.R.id.alertTitle).startsWith("New best time: "));
        assertTrue(new Preferences(activity).getTopScore() > 0);
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());

        List<String> rows = gridRows();
        // The negative button deals a new game. The grid must change, and the new grid's cells
        // must no longer carry the found colour.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(listedWords().isEmpty());
        assertNotEquals(rows, gridRows());
        assertEquals(color(R.color.cell_normal), background(find(gridRows(), listedWords().get(0))[0]));
    }

    @Test
    public void highScoreButtonShowsTheBestTimeOrNoHighScores() {
        activity.findViewById(R.id.top_high_score).performClick();
        idle();
        // A stored score of 0 counts as no score here, as nothing has been saved yet in this test.
        assertEquals("No high scores yet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Scores are milliseconds shown as mm:ss: 65000 ms is 65 s, so "01:05".
        new Preferences(activity).setTopScore(65000);
        activity.findViewById(R.id.top_high_score).performClick();
        idle();
        assertEquals("Best time: 01:05", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void tappingAWordShowsItsMeaningAndSpeechSpeaksItOnceTheEngineIsReady() throws Exception {
        String word = listedWords().get(0);
        // The database entry's sphonetic, ssummary and smeanings fields must all appear in the
        // dialog's message.
        JSONObject entry = DatabaseIO.database(activity).getWord(word);
        wordLabels().get(0).performClick();
        Dialog dialog = latestDialog();
        assertEquals(word, text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        String message = text(dialog, android.R.id.message);
        assertTrue(message.contains(entry.getString("sphonetic")));
        assertTrue(message.contains(entry.getString("ssummary")));
        assertTrue(message.contains(entry.getString("smeanings")));

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The engine has not reported ready yet, so closing the dialog speaks nothing.
        assertNull(shadowOf(TextToSpeechUtil.textToSpeech).getLastSpokenText());

        // This lets the shadow engine report US English as available; after that the engine is
        // told it has initialised.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(TextToSpeechUtil.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        wordLabels().get(0).performClick();
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(word, shadowOf(TextToSpeechUtil.textToSpeech).getLastSpokenText());
    }

    @Test
    public void restoredGameKeepsGridFoundWordsAndTimeAndPauseStopsTheTimer() throws Exception {
        String word = listedWords().get(0);
        drag(word);
        Thread.sleep(1100);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The bundle is written to a Parcel and read back, so everything the activity saves must
        // survive real parcelling, not just sit in the Bundle as object references.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        List<String> rows = gridRows();
        List<String> words = listedWords();
        // Rows and words are read before the old activity is destroyed, for comparison with the
        // restored one.
        controller.pause().stop().destroy();

        start(restored);
        assertEquals(rows, gridRows());
        assertEquals(words, listedWords());
        assertEquals(color(R.color.cell_found), background(find(rows, word)[0]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String kept = timer();
        // A string comparison is enough here because the timer text is zero-padded mm:ss.
        assertTrue(kept, kept.compareTo("00:01") >= 0);

        controller.pause();
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While the activity is paused, two seconds of both clocks leave the timer text unchanged.
        assertEquals(kept, timer());
        controller.resume();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The timer runs on from where it stopped: the two seconds away are not counted.
        int keptSeconds = Integer.parseInt(kept.substring(3));
        int shownSeconds = Integer.parseInt(timer().substring(3));
        // For example, if kept is "00:02", the shown seconds must be 3 or 4. A value of 5 or more
        // would mean the paused seconds were counted. Only the seconds field is compared.
        assertTrue(timer(), shownSeconds > keptSeconds && shownSeconds < keptSeconds + 3);
    }

    @Test
    public void speechKeepsWorkingInANewGameWhenAnEarlierOneIsDestroyed() {
        ActivityController<WordSearchActivity> earlier = controller;
        // Taken before start(null), because afterwards the static field is expected to hold the
        // new activity's engine.
        TextToSpeech earlierEngine = TextToSpeechUtil.textToSpeech;
        earlier.pause().stop();
        start(null);
        // The old activity is destroyed after the new one has started, as Android may do. This
        // must shut down only the old engine, so the new game can still speak.
        earlier.destroy();
        assertTrue(shadowOf(earlierEngine).isShutdown());

        String word = listedWords().get(0);
        drag(word);
        assertEquals(word, shadowOf(TextToSpeechUtil.textToSpeech).getLastSpokenText());
    }

    @Test
    public void backShowsTheInterstitialWhoseCloseReturnsToTheHomeScreen() {
        // The stub InterstitialAd opens and closes inside show(), so the close path has already
        // run when onBackPressed returns.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guessWordTakesAStraightLineFromTheFirstLetterOfAWordStillToFind() {
        DictionaryFactory factory = new DictionaryFactory(activity);
        assertEquals(12, Grid.generateGrid(factory.getDictionary(), 12, 4, 20).getSize());
        assertEquals(4, Grid.generateGrid(factory.getDictionary(), 12, 4, 2).getSize());

        Point[] backwards = null;
        Point[] diagonal = null;
        Grid grid = null;
        String backwardsWord = null;
        String diagonalWord = null;
        // Placement is random, so up to 20 grids are built until one has both a word spelled right
        // to left along a row and a diagonal word. Both are reset for each grid so they come from
        // the same grid that is tested.
        for (int tries = 0; tries < 20 && (backwards == null || diagonal == null); tries++) {
            grid = Grid.generateGrid(factory.getDictionary(), 12, 4, 12);
            List<String> rows = new ArrayList<>();
            for (int y = 0; y < grid.getSize(); y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < grid.getSize(); x++) {
                    row.append(grid.getLetter(x, y));
                }
                rows.add(row.toString());
            }
            backwards = diagonal = null;
            for (String word : grid.getWordList()) {
                Point[] ends = find(rows, word);
                if (ends[1].x < ends[0].x && ends[1].y == ends[0].y) {
                    backwards = ends;
                    backwardsWord = word;
                } else if (ends[1].x != ends[0].x && ends[1].y != ends[0].y && !word.equals(backwardsWord)) {
                    diagonal = ends;
                    diagonalWord = word;
                }
            }
        }
        // A guess from the last letter back to the first is refused. A guess from the first letter
        // returns the word and removes it from the word list, so the same guess then gives null.
        assertNull(grid.guessWord(backwards[1], backwards[0]));
        assertEquals(backwardsWord, grid.guessWord(backwards[0], backwards[1]));
        assertFalse(grid.getWordList().contains(backwardsWord));
        assertNull(grid.guessWord(backwards[0], backwards[1]));
        assertEquals(diagonalWord, grid.guessWord(diagonal[0], diagonal[1]));
        // (0,0) to (1,2) moves 1 across and 2 down, which is not a straight line of cells, so no
        // word can match.
        assertNull(grid.guessWord(new Point(0, 0), new Point(1, 2)));
    }

    @Test
    public void setTopScoreKeepsTheLowerTime() {
        Preferences prefs = new Preferences(activity);
        // true means the time became the new best. 120000 is slower than 90000, so it is refused
        // as best but still kept as the current score, while 60000 replaces 90000.
        assertTrue(prefs.setTopScore(90000));
        assertFalse(prefs.setTopScore(120000));
        assertEquals(90000, prefs.getTopScore());
        assertEquals(120000, prefs.getCurrentScore());
        assertTrue(prefs.setTopScore(60000));
        assertEquals(60000, prefs.getTopScore());
    }
}
