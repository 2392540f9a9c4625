/*
 * Runs a 3×3 card-flip round on an activity's table layout and reports coin changes to a server.
 * startNewGame resets the counters, posts an entry code, rebuilds the grid of face-down buttons
 * and shuffles the values 0–8 into board. Each button's id encodes its column and row, which the
 * shared click listener decodes and passes to onCellPressed. Turning value 1 ends the round as a
 * loss. The fifth turned card instead ends it through endGame, which chooses the payout from the
 * recorded values, posts a reward code through updateCoins and shows the message through
 * showResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrato.app.AppController;
import com.syrato.appbibi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardGame {

    private Context context;
    private Activity activity;
    private List<Drawable> icons;
    private Drawable backIcon;
    private CardClickListener clickListener;
    /**
     * Indexed board[column][row]. Each cell holds a card value 0–8 that is also its index into
     * icons.
     */
    private int[][] board;
    /**
     * Static, so clicks on every CardGame instance are serialized on the same monitor.
     */
    private static  Object lock = new Object();
    private Handler handler;

    /**
     * Stay -1 until the first startNewGame sets the 3×3 size that shuffleBoard and createRow read.
     */
    private static int rows = -1;
    private static int cols = -1;

    /**
     * Counts every card turned this round, including those not recorded in revealedIds. The fifth
     * ends the round.
     */
    private int revealedCount;
    /**
     * Used as 0/1 flags. Once gameOver is 1, onCellPressed ignores further taps.
     */
    private int hasPowerUp;
    private int gameOver;
    private int roundCoins = 0; // coins per round

    private String userId = "";
    private String friendId = "";

    /**
     * Ids and values of the recorded cards, in the order they were turned. buildRewardCode trims
     * revealedValues in place, while revealedIds keeps its full length for the hide task.
     */
    ArrayList<Integer> revealedIds;
    ArrayList<Integer> revealedValues;

    public TableLayout boardTable;

    /**
     * Pending runnable that hides cells after a win. startNewGame removes it from handler so it
     * cannot fire on a fresh board.
     */
    private Runnable hideTask = null;


    // constructor
    public CardGame() {
    }

    /**
     * Reads views from act, so the activity's layout must already be set. userId is the
     * invite-code text with the fixed "Your invite code is AB" prefix removed.
     */
    public CardGame(Context ctx, Activity act, String fid) {
        context = ctx;
        activity = act;
        friendId = fid;
        loadIcons();
        backIcon= context.getResources().getDrawable(R.mipmap.icon_back);
        clickListener = new CardClickListener();

        boardTable = (TableLayout) activity.findViewById(R.id.TableLayout03);
        userId = ((TextView)activity.findViewById(R.id.tv_invite_code))
                .getText().toString().replace("Your invite code is AB", "");
        revealedIds = new ArrayList<Integer>();
        revealedValues = new ArrayList<Integer>();
    }

    /**
     * Any exception while rebuilding is only logged, which can leave the board partly built.
     */
    public void startNewGame() {

        TableRow r;
        TableLayout t;

        try {
            revealedCount = 0;
            hasPowerUp = 0;
            roundCoins = 0;
            gameOver = 0;
            // Posts the code "-101" to the server at the start of every round, before the new
            // board exists.
            updateCoins("-101");

            ((Button)activity.findViewById(R.id.btn_new_game)).setEnabled(false);
            ((TextView)activity.findViewById(R.id.tv_game_result)).setText("");
            if (hideTask != null) {
                handler.removeCallbacks(hideTask);
            }

            rows = 3;
            cols = 3;
            board = new int[cols][rows];
            revealedValues.clear();
            revealedIds.clear();

            // The previous round's table is discarded by emptying TableRow03 and nesting a new
            // TableLayout in it, so the old buttons and their ids leave the view tree.
            r = activity.findViewById(R.id.TableRow03);
            r.removeAllViews();
            t = new TableLayout(context);
            boardTable = t;
            r.addView(boardTable);

            for (int i = 0; i < rows; i++) {
                r = createRow(i);
                t.addView(r);
            }
            // Shuffling after the buttons exist works because buttons show only backIcon until
            // pressed.
            shuffleBoard();
        } catch (Exception e) {
            Log.d("new game: ", e.getMessage());
        }
    }

    /**
     * Each drawable's position is the card value it shows. 1 ends the round as a loss, 2 sets the
     * power-up and 6 is the star; 0, 5 and 8 share one image, as do 3, 4 and 7. onCellPressed and
     * buildRewardCode test these same numbers.
     */
    private void loadIcons() {
        icons = new ArrayList<>();
        icons.add( context.getResources().getDrawable(R.mipmap.icon_boo) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_bom) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_mushroom) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_game_coin) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_game_coin) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_boo) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_star) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_game_coin) );
        icons.add( context.getResources().getDrawable(R.mipmap.icon_boo) );
    }

    /**
     * Fills the board with a random permutation of 0–8, so each value, including the single losing
     * card 1, appears exactly once. Cell i goes to column i % cols and row i / cols; for example,
     * i = 7 lands at board[1][2].
     */
    private void shuffleBoard() {
        try {
            int boardSize = rows * cols;
            List<Integer> newBoard = new ArrayList<Integer>();
            for (int i = 0; i < boardSize; i++) {
                newBoard.add(i);
            }
            Collections.shuffle(newBoard);
            for (int i = boardSize - 1; i >= 0; i--) {
                int x = i % cols;
                int y = i / cols;
                board[x][y] = newBoard.get(i) % boardSize;
            }
        } catch (Exception e ) {
            Log.e("loadCards()",e+"");
        }
    }

    private TableRow createRow(int y) {
        TableRow row = new TableRow(context);
        row.setHorizontalGravity(Gravity.CENTER);
        for (int x = 0; x < cols; x++) {
            row.addView(createButton(x, y));
        }
        return row;
    }

    /**
     * CardClickListener decodes the id 100 * x + y as x = id / 100 and y = id % 100, so column 2,
     * row 1 gives id 201. The tag "00" marks a face-down card and becomes "10" once turned.
     */
    private View createButton(int x, int y) {
        Button button = new Button(context);
        button.setBackgroundDrawable(backIcon);
        button.setId(100 * x + y);
        button.setOnClickListener(clickListener);
        button.setTag("00");
        return button;
    }

    /**
     * won is 0 for a loss and 1 when five cards were turned. With at least three recorded cards, a
     * win pays out from the recorded values. With fewer, it pays 100 coins if the power-up was
     * turned, and otherwise counts as a loss.
     */
    private void endGame(int won) {
        revealBoard();

        // lost
        if (won == 0) {
            playSound(0);
            showResult(0);
        }
        else if (revealedIds.size() >= 3){
            playSound(1);
            try {
                // buildRewardCode trims revealedValues and updates the coin labels. If it throws,
                // for example because tv_game_num does not hold a number, updateCoins and
                // showResult are skipped and only a log line is written.
                String rewardCode = buildRewardCode(revealedValues);
                updateCoins(rewardCode);
                showResult(1);

                // hide some of the revealed cells after 2s
                handler = new Handler();
                handler.postDelayed(hideTask = new Runnable() {
                    @Override
                    public void run() {
                        // Hides as many of the earliest recorded cells as buildRewardCode dropped
                        // values: one cell with four recorded cards, none with five.
                        for(int i = 0; i < 5 - revealedIds.size(); i++)
                            ((Button)activity.findViewById(revealedIds.get(i)))
                                .setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            } catch (Exception e) {
                Log.d("Error",e.getMessage());
            }

        }
        else if (hasPowerUp == 1){
            playSound(1);
            updateCoins("101");
            roundCoins = 100;
            showResult(1);
        }
        else {
            playSound(0);
            showResult(0);
        }
        ((Button)activity.findViewById(R.id.btn_new_game)).setEnabled(true);
    }

    /**
     * Uses the same 100 * x + y id scheme as createButton, with the size fixed at 3×3.
     */
    private void revealBoard() {
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int index = 100 * x + y;
                Button button = (Button) activity.findViewById(index);
                button.setBackgroundDrawable(icons.get(board[x][y]));
            }
        }
    }

    /**
     * A card is handled only while the round is running and it still carries the face-down tag, so
     * repeated taps on the same card count once.
     */
    private void onCellPressed(Button button, int x, int y) {
        if (gameOver == 0) {
            if (button.getTag().equals("00")) {
                button.setBackgroundDrawable(icons.get(board[x][y]));
                if (board[x][y] == 1) {
                    endGame(0);
                    gameOver = 1;
                }
                else {
                    // remember the ids and values of revealed cells other than 0, 5 and 8
                    if ((board[x][y] != 0)&&(board[x][y] != 5)&&(board[x][y] != 8)) {
                        revealedIds.add(button.getId());
                        revealedValues.add(board[x][y]);
                    }
                    if (board[x][y] == 2) {
                        hasPowerUp = 1;
                    }
                    revealedCount++;
                    if (revealedCount == 5) {
                        endGame(1);
                        gameOver = 1;
                    }
                }
                button.setTag("10");
            }
        }
    }

    /**
     * 0 plays the losing sound and any other value plays the winning one. Failures, such as
     * getRingtone returning null, are printed and ignored.
     */
    public void playSound(int soundId) {
        Uri soundUri;
        Ringtone r;
        try {
            if (soundId == 0) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/smb_bowserfalls");
            }
            else {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/smb_1up");
            }
            r = RingtoneManager.getRingtone(context, soundUri);
            r.play();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes 5 − size values from the front of the list it is given, which is revealedValues
     * itself. With four values the last three remain; with three, only the last one remains. Each
     * kept 2, 3, 4 or 7 appends "101," and adds 100 coins. Any kept 6 makes the tail "201" and
     * adds 200; otherwise the tail is a space. Example: [3, 6, 7, 2] becomes [6, 7, 2], giving
     * "101,101,201" and roundCoins 400.
     */
    private String buildRewardCode(ArrayList<Integer> values) {
        String s = " ";
        StringBuilder r = new StringBuilder();
        // drop the first (5 - size) values
        int numClear = 5 - values.size();
        for(int i = 0; i < numClear; i++) {
            values.remove(0);
        }
        for(int i = 0; i <= values.size()-1; i++) {
            if ((values.get(i) == 2)||(values.get(i) == 3)||(values.get(i) == 4)||(values.get(i) == 7)) {
                r.append("101" + ",");
                roundCoins += 100;
            }
            if (values.get(i) == 6) {
                s = "201";
                roundCoins += 200;
            }
        }
        r.append(s);

        // show the new coin total
        int coins = Integer.parseInt(((TextView)activity.findViewById(R.id.tv_game_num))
                .getText().toString()) + roundCoins;
        ((TextView)activity.findViewById(R.id.tv_game_num)).setText(""+coins);
        ((TextView)activity.findViewById(R.id.tv_num)).setText(""+coins);

        return r.toString();
    }

    /**
     * Runs on the UI thread and reads roundCoins at that moment, so the message reports whatever
     * total the payout has set.
     */
    private void showResult(final int won) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update textview
                String msg;
                if (won == 1) {
                    msg = "You have won " + roundCoins + " coins!";
                } else {
                    msg = "You have lost!";
                }
                ((TextView)activity.findViewById(R.id.tv_game_result)).setText(msg);
            }
        });
    }

    class CardClickListener implements View.OnClickListener {
        public void onClick(View view) {
            synchronized(lock) {
                int c = view.getId();
                int x = c / 100;
                int y = c % 100;
                onCellPressed((Button) view, x, y);
            }
        }
    }

    /**
     * POSTs the form fields tag, uid, fid and coin to Urls.url through the app's shared Volley
     * queue. The call returns at once and the reply arrives later on the listener. A reply whose
     * success field is not "1" shows its error_msg as a toast; unparseable replies and network
     * errors are only logged.
     */
    private void updateCoins(final String myCode) {
        StringRequest strReq = new StringRequest(Request.Method.POST, Urls.url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Update Response", response);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            String success = jObj.getString("success");
                            if (!success.equals("1")) {
                                String errMsg = jObj.getString("error_msg");
                                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.e("Request Error",e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Log.e("Request Error", "" + e.getMessage());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "updateGameCoin");
                params.put("uid", userId);
                params.put("fid", friendId);
                params.put("coin", myCode);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_update");
    }
}
