/*
 * Activity for the room location: each time it resumes, it reads the saved character, score,
 * experience and room id from shared preferences and redraws the room. It picks a day or night
 * background from the current hour, lists the room's items, and offers the next item for sale. The
 * room id and score live both in fields and in preferences. loadFreshPrefs refreshes the fields
 * before a purchase, and a successful purchase writes the new room id and score back and then
 * calls loadUser to redraw from them. The item image can be bought by click or D-pad centre, and
 * its key listener and OnBtnMenuDpadDown move focus between the menu button, item, egg and coin.
 */
package com.ralsavo.android.orangetree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.util.ParticleDirection;

import java.util.Calendar;
import java.util.concurrent.Callable;

public class Room extends GenericLocation {

    /**
     * Room id as stored under ROOM_ID. It selects the background image, the items listed and the
     * next item offered, and it grows by the id of each item bought. It stays 0 until a character
     * is loaded.
     */
    private int currentRoomId = 0;

    // Declare UI elements
    private TextView lblStatus;
    private TextView lblHelp2;
    private TextView lblItem;
    private ImageView imgViewItem;
    /**
     * Character looked up from the stored CHAR_ID and passed to showHand. It remains null while no
     * character is stored.
     */
    com.ralsavo.android.orangetree.entities.Character currentCharacter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize UI elements
        lblStatus = super.findViewById(R.id.lblStatus);
        lblHelp2 = super.findViewById(R.id.lblHelp2);
        lblItem = super.findViewById(R.id.lblItem);
        imgViewItem = (com.ralsavo.android.util.ImageView) super.findViewById(R.id.imgViewItem);

        // Set a click listener
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        // Making the image focusable lets D-pad navigation land on it, which the key listener and
        // OnBtnMenuDpadDown rely on.
        imgViewItem.setFocusable(true);

    }

    //**********************************************************************************************
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up preference changes made while the activity was paused
        // and redraws the whole room from them.
        loadUser();
    }

    //**********************************************************************************************
    @Override
    public void loadUser() {

        super.loadUser();
        super.setCurrentActivity(this);

        // The location list and current location are reset to the default location on every load,
        // before the room-specific state is read.
        locationArr = MyApp.getConstants().getLocationList();
        currentLocation = super.getLocationById(MyApp.getConstants().DEFAULT_LOCATION_ID);

        SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        // With no CHAR_ID stored, the screen shows room 0's day background and a no-character
        // message but reads no score or room.
        if (!prefs.contains("CHAR_ID")) {
            /*
             Show a Toast to indicate that there is no character yet
             */
            lblStatus.setText(getString(R.string.nocharacter));
            //*** Update background
            super.setLocationImageWithUrl(MyApp.getConstants().PRFX_ROOM_BCK + "0.jpg", new Callable<Void>() {
                public Void call()  {
                    setLocationBackgroundAnimation(true);
                    return null;
                }
            });
            // finally, show the toast
            Toast toast = Toast.makeText(this, getString(R.string.nocharacter), Toast.LENGTH_SHORT);
            toast.show();

        } else {
            String charId = prefs.getString("CHAR_ID", "0");
            String p = prefs.getString("SCORE", "0"); //"0" is the default point value
            String x = prefs.getString("XP", "0");
            String roomId = prefs.getString("ROOM_ID", "0");

            // A CHAR_ID stored as "0" skips this block, so the room, egg and store are not drawn
            // and no music starts.
            if (!charId.equals("0")) {
                currentCharacter = super.getCharacterById(Integer.parseInt(charId));

                // A missing SCORE reads as 3; a stored score of 0 stays 0. A missing or "0" XP
                // falls back to the score. Non-numeric stored values make
                // parseInt throw NumberFormatException.
                currentScore = 3;
                if (prefs.contains("SCORE")) {
                    currentScore = Integer.parseInt(p);
                }
                currentXp = currentScore;
                if (!x.equals("0")) {
                    currentXp = Integer.parseInt(x);
                }
                // show the user's status in the status bar
                lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
                // ROOM_ID defaults to "0", so a character without a stored room starts in room 0.
                currentRoomId = Integer.parseInt(roomId);
                // Show the egg and wire it up
                super.drawEgg();
                //*** Update location
                drawLocationSection();
                drawLocationStoreSection();
                // Giving the menu button focus gives D-pad users a starting point; it is skipped
                // when the button is absent.
                if (btnMenu != null) btnMenu.requestFocus();

                // Play background music
                playSoundsAsync(R.raw.bckg_room);
            }
        }
    }

    //**********************************************************************************************
    private void loadFreshPrefs() {
        // Repeats loadUser's parsing of character, score, XP and room without touching the UI, so
        // purchaseItem works from current stored values. The same defaults apply: score 3 when
        // SCORE is missing, XP falls back to the score, and nothing changes when CHAR_ID is "0".
        SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        String charId = prefs.getString("CHAR_ID", "0");
        String p = prefs.getString("SCORE", "0"); //"0" is the default point value
        String x = prefs.getString("XP", "0");
        String roomId = prefs.getString("ROOM_ID", "0");

        if (!charId.equals("0")) {
            currentCharacter = super.getCharacterById(Integer.parseInt(charId));

            currentScore = 3;
            if (prefs.contains("SCORE")) {
                currentScore = Integer.parseInt(p);
            }
            currentXp = currentScore;
            if (!x.equals("0")) {
                currentXp = Integer.parseInt(x);
            }
            currentRoomId = Integer.parseInt(roomId);
        }
    }

    //**********************************************************************************************
    @Override
    public void OnBtnMenuDpadDown() {
        // Moving down from the menu prefers the store item and falls back to the egg; if neither
        // is visible, focus stays where it is.
        if (imgViewItem != null && imgViewItem.getVisibility() == View.VISIBLE) {
            imgViewItem.requestFocus();
        } else if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE) {
            imgViewEgg.requestFocus();
        }
    }

    //**********************************************************************************************
    public void drawLocationSection() {
        //
        // Draw the background according to the time of day
        //
        final boolean isDay;
        // Appended to the room id for the night background, e.g. room 5 at night loads
        // PRFX_ROOM_BCK + "5n.jpg" instead of "5.jpg".
        String nightLetter = "n";
        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);

        String roomBackgroundImgUrl = MyApp.getConstants().PRFX_ROOM_BCK + currentRoomId + ".jpg";
        // Day is the half-open range from MORNING_HOUR up to but not including EVENING_HOUR. The
        // hour equal to EVENING_HOUR, and all hours before MORNING_HOUR, count as night.
        if (currentHour >= MyApp.getConstants().MORNING_HOUR && currentHour < MyApp.getConstants().EVENING_HOUR) {
            // Day
            isDay = true;
        } else {
            // Night
            isDay = false;
            // Since it's night time, add the n in the roomId at the end
            roomBackgroundImgUrl = MyApp.getConstants().PRFX_ROOM_BCK + currentRoomId + nightLetter + ".jpg";
        }
        // isDay is final so the anonymous Callable can capture it; the callback then builds the
        // matching window animation.
        super.setLocationImageWithUrl(roomBackgroundImgUrl, new Callable<Void>() {
            public Void call()  {
                setLocationBackgroundAnimation(isDay);
                return null;
            }
        });

        //
        // Draw objects in room
        //
        String roomObjectsList = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getRoomItemList(), currentRoomId);
        if (!roomObjectsList.isEmpty()) {
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strRoom), roomObjectsList));
        } else {
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strRoom)));
        }

    }

    //**********************************************************************************************
    private void setLocationBackgroundAnimation(boolean isDay) {
        Resources res = MyApp.getContext().getResources();
        float scale = res.getDisplayMetrics().density;

        // The previous animation is removed first so that repeated redraws, such as after each
        // purchase, do not stack window animations.
        super.removeLocationAnimation();

        AnimationDrawable animation = new AnimationDrawable();
        // By day, 25 frames loop forever with 70 ms and 30 ms durations: 11 frames of 70 ms and 14
        // of 30 ms, giving 1190 ms per cycle.
        if (isDay) {
            animation.setOneShot(false);
            Drawable frame1 = res.getDrawable(R.drawable.window_day_anim1, null);
            Drawable frame2 = res.getDrawable(R.drawable.window_day_anim2, null);
            Drawable frame3 = res.getDrawable(R.drawable.window_day_anim3, null);
            Drawable frame4 = res.getDrawable(R.drawable.window_day_anim4, null);
            Drawable frame5 = res.getDrawable(R.drawable.window_day_anim5, null);
            Drawable frame6 = res.getDrawable(R.drawable.window_day_anim6, null);
            Drawable frame7 = res.getDrawable(R.drawable.window_day_anim7, null);
            Drawable frame8 = res.getDrawable(R.drawable.window_day_anim8, null);
            Drawable frame9 = res.getDrawable(R.drawable.window_day_anim9, null);
            Drawable frame10 = res.getDrawable(R.drawable.window_day_anim10, null);
            Drawable frame11 = res.getDrawable(R.drawable.window_day_anim11, null);
            Drawable frame12 = res.getDrawable(R.drawable.window_day_anim12, null);
            Drawable frame13 = res.getDrawable(R.drawable.window_day_anim13, null);
            Drawable frame14 = res.getDrawable(R.drawable.window_day_anim14, null);
            Drawable frame15 = res.getDrawable(R.drawable.window_day_anim15, null);
            Drawable frame16 = res.getDrawable(R.drawable.window_day_anim16, null);
            Drawable frame17 = res.getDrawable(R.drawable.window_day_anim17, null);
            Drawable frame18 = res.getDrawable(R.drawable.window_day_anim18, null);
            Drawable frame19 = res.getDrawable(R.drawable.window_day_anim19, null);
            Drawable frame20 = res.getDrawable(R.drawable.window_day_anim20, null);
            Drawable frame21 = res.getDrawable(R.drawable.window_day_anim21, null);
            Drawable frame22 = res.getDrawable(R.drawable.window_day_anim22, null);
            Drawable frame23 = res.getDrawable(R.drawable.window_day_anim23, null);
            Drawable frame24 = res.getDrawable(R.drawable.window_day_anim24, null);
            Drawable frame25 = res.getDrawable(R.drawable.window_day_anim25, null);
            animation.addFrame(frame1,70);
            animation.addFrame(frame2,30);
            animation.addFrame(frame3,70);
            animation.addFrame(frame4,30);
            animation.addFrame(frame5,30);
            animation.addFrame(frame6,30);
            animation.addFrame(frame7,30);
            animation.addFrame(frame8,70);
            animation.addFrame(frame9,30);
            animation.addFrame(frame10,70);
            animation.addFrame(frame11,30);
            animation.addFrame(frame12,70);
            animation.addFrame(frame13,30);
            animation.addFrame(frame14,70);
            animation.addFrame(frame15,30);
            animation.addFrame(frame16,70);
            animation.addFrame(frame17,30);
            animation.addFrame(frame18,70);
            animation.addFrame(frame19,30);
            animation.addFrame(frame20,70);
            animation.addFrame(frame21,30);
            animation.addFrame(frame22,70);
            animation.addFrame(frame23,30);
            animation.addFrame(frame24,70);
            animation.addFrame(frame25,30);
        } else {
            // At night a single 800 ms frame plays once; as a one-shot AnimationDrawable, it then
            // stays on its last frame.
            animation.setOneShot(true);
            Drawable frame1 = res.getDrawable(R.drawable.window_night_anim1, null);
            animation.addFrame(frame1, 800);
        }

        // The bounds are given in dp and scaled by display density into a 132 by 132 dp box. At
        // density 2.0 they become (36, 68, 300, 332) pixels.
        animation.setBounds((int)(18 * scale), (int)(34 * scale), (int)(150 * scale), (int)(166 * scale)); // left, top, right, bottom
        // The animation is passed to the base class with index 0.
        super.addLocationAnimation(animation, 0);
    }

    //**********************************************************************************************
    public void drawLocationStoreSection() {

        // The store item is shown only while the room id is below the id of the last entry in the
        // room item list. Otherwise the item label, image and coin are hidden.
        if (currentRoomId < MyApp.getConstants().getRoomItemList()[MyApp.getConstants().getRoomItemList().length -1].getId()) {

            int nextItemId = 1 + currentRoomId;

            Utils utils = new Utils();
            // The item index is derived from the next room id through utils.custLog with 2 as its
            // second argument. purchaseItem derives it the same way, so the offered item is the
            // one bought.
            int i = utils.custLog(nextItemId, 2);
            Item it = MyApp.getConstants().getRoomItemList()[i];

            // Set the item text
            String itemName = it.getName();
            int itemPrice = it.getPrice();
            // The label is two lines, the name and then the localized price, e.g. "Lamp\nPrice:
            // 12". The same text is reused as the content description.
            String itemText = itemName + "\n" + getString(R.string.price) + ": " + itemPrice;
            lblItem.setText(itemText);

            // Load the dynamic drawable for the item
            Drawable imgDrawable = ContextCompat.getDrawable(MyApp.getContext(), it.getResId());
            //Allocate the drawable to the ImageView
            imgViewItem.setImageDrawable(imgDrawable);
            imgViewItem.setContentDescription(itemText);

            Animation animation = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
            imgViewItem.startAnimation(animation);

            // The egg takes priority for the hand pointer when it is visible and ready to crack or
            // hatch. Otherwise the hand points at the item, but only if the player can afford it.
            if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch()) {
                // Posting defers reading the position and size to a later pass on the UI thread,
                // after the views set up above have been laid out.
                imgViewEgg.post(new Runnable() {
                    @Override
                    public void run() {
                        // The hand goes at the egg's horizontal centre, one egg height above its
                        // top. For left 100, width 80, top 400 and height 80 it goes to (140,
                        // 320).
                        int xLocation = utils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth() / 2;
                        int yLocation = utils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
                        showHand(currentCharacter, xLocation, yLocation);
                    }
                });
            } else {
                // currentScore equal to the price counts as affordable, matching purchaseItem,
                // which accepts a resulting score of exactly 0.
                if (currentScore >= itemPrice) {
                    imgViewItem.post(new Runnable() {
                        @Override
                        public void run() {
                            // Same placement rule as for the egg: horizontal centre of the item,
                            // one item height above its top.
                            int xLocation = utils.getRelativeLeft(imgViewItem) + imgViewItem.getWidth() / 2;
                            int yLocation = utils.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
                            showHand(currentCharacter, xLocation, yLocation);
                        }
                    });
                }
            }

            super.setCoinVisibility(View.VISIBLE);

        } else {
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);
            // The coin is hidden along with the store once no further item remains to buy.
            super.setCoinVisibility(View.GONE);
        }
    }

    //**********************************************************************************************
    // Click handler for img item
    //**********************************************************************************************
    private final View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            purchaseItem();
        }

    };

    //**********************************************************************************************
    // Key handler for img item
    //**********************************************************************************************
    private final View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only ACTION_DOWN is handled, so a single press acts once rather than again on key
            // release.
            if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                purchaseItem();
                return true;
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Up returns focus to the menu button; if the button is null, the event falls
                // through to return false.
                if (btnMenu != null){
                    btnMenu.requestFocus();
                    return true;
                }
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (imgViewCoin != null) {
                    imgViewCoin.requestFocus();
                    return true;
                }
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Down prefers the visible egg and otherwise moves to the coin.
                if(imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE){
                    imgViewEgg.requestFocus();
                    return true;
                } else if(imgViewCoin != null) {
                    imgViewCoin.requestFocus();
                    return true;
                }
            }
            // Returning false leaves unhandled keys, and directions whose target view is null, to
            // the default handling.
            return false;
        }
    };

    //**********************************************************************************************
    private void purchaseItem() {
        // Load any changes made to preferences
        loadFreshPrefs();

        int nextItemId = 1 + currentRoomId;

        Utils utils = new Utils();
        int i = utils.custLog(nextItemId, 2);

        // Only proceed when there is a next item to buy
        if (i < MyApp.getConstants().getRoomItemList().length) {
            Item it = MyApp.getConstants().getRoomItemList()[i];
            int price = it.getPrice();
            // The new room id is the current id plus the item's id.
            int nextRoomId = currentRoomId + it.getId();
            // For example, a score of 10 and a price of 4 give 6, which is saved; a score of 3
            // gives -1, which takes the failure branch.
            int newScore = currentScore - price;
            if (newScore >= 0) {
                String strNextRoomId = Integer.toString(nextRoomId);
                String strNewScore = Integer.toString(newScore);

                SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ROOM_ID", strNextRoomId);
                editor.putString(MyApp.getConstants().PREFS_SCORE, strNewScore);
                // SharedPreferences.apply updates the in-memory values at once and writes to disk
                // in the background, so the loadUser call below already reads the new room and
                // score.
                editor.apply();

                backupDataAsync();

                // Play sound
                playSoundsAsync(R.raw.generic_success);

                String tst = it.getName() + " " + getString(R.string.purchasedSuccessfully);

                Toast toast = Toast.makeText(this, tst, Toast.LENGTH_SHORT);
                toast.show();
                //*** Show Animation ***
                super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);

                // Redrawing through loadUser shows the new room's background, item list and next
                // store item, and updates the status label.
                loadUser();
            } else {
                // Play sound
                playSoundsAsync(R.raw.generic_failure);

                Animation animation = AnimationUtils.loadAnimation(MyApp.getContext(),
                        R.anim.shake);
                // The shake on the item image and the failure sound signal that the score is too
                // low; nothing is written to preferences.
                imgViewItem.startAnimation(animation);

                // Show a Not enough points message
                super.showNEPFeedback(it.getName());
            }
        }
    }

}
