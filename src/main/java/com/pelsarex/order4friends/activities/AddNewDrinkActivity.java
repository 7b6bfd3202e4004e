/*
 * Runs a screen where the user types a drink name, picks one of six categories and saves the drink
 * to the local database. onCreate wires the toolbar, the save button and the category frames and
 * icons, then reads an optional "catId" extra to preselect a category. Each keystroke and each
 * category click calls checkData, which turns the save button on only for a name of at least three
 * characters with a category chosen. A save click runs registerNewDrink, which builds a Drink,
 * skips duplicates, inserts it and hands off to makeToast. makeToast either closes the screen or
 * opens ChooseDrinkInCategoryActivity. mCatId, mDrinkName and isFromCatChoice are the state these
 * steps share.
 */
package com.pelsarex.order4friends.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;

import java.util.Locale;

/**
 * To add a new drink to a category
 */


public class AddNewDrinkActivity extends AppCompatActivity implements View.OnClickListener {

    // VIEWS

    Activity mContext ;

    /**
     * Drink name field; its text is upper-cased before it is checked or stored, so "cola" and
     * "COLA" yield the same name.
     */
    EditText edtName ;

    /**
     * Category icons; each one shares a click case with its surrounding frame, so tapping either
     * selects the same category.
     */
    ImageView ivSoft, ivBeer, ivWine, ivHot, ivAlc, ivCock ;
    /**
     * Checkmarks; at most one is meant to be visible, marking the category held in mCatId.
     */
    ImageView ivCheckSoft, ivCheckBeer, ivCheckWine, ivCheckHot, ivCheckAlc, ivCheckCock ;
    /**
     * Category frames; the selected one gets the green rounded background and the others get the
     * white one.
     */
    RelativeLayout rlSoft, rlBeer, rlWine, rlHot, rlAlc, rlCock ;

    /**
     * Save button; it starts disabled and only checkData enables it.
     */
    Button btnValider ;

    // VARIABLES

    int mCatId = -1 ;
    /**
     * Indexed by mCatId, so the order soft, beer, wine, hot, alcohol, cocktail must match ids 0 to
     * 5 in setUI and onClick; e.g. mCatId 3 stores category "hot".
     */
    String[] mCategoryNames = {"soft", "beer", "wine","hot","alcohol", "cocktail"} ;

    /**
     * Login id read from the application in onCreate; an empty value is saved as "local" in
     * registerNewDrink.
     */
    private String mLoginId ;

    /**
     * Upper-cased name kept from the last checkData or registerNewDrink call; makeToast forwards
     * it as the "new_drink" extra.
     */
    String mDrinkName = "" ;

    /**
     * Set when the screen was opened with extras; it decides whether a successful save only closes
     * the screen or moves on to the category's drink list.
     */
    boolean isFromCatChoice = false ;

    /**
     * SDK level read once per instance; makeToast compares it with JELLY_BEAN before using the
     * transition animation.
     */
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    int NEW_DRINK = 105 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which is why it precedes the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_new_drink);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.add_new_toolbar);
        myToolbar.setNavigationIcon(R.mipmap.left_arrow_24);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is assigned further down in onCreate, but clicks are only delivered
                // after onCreate returns, so it is set by then.
                mContext.finish();
            }
        });

        // The button is wired to this activity's onClick and disabled until a valid name and
        // category exist.
        btnValider = (Button) findViewById(R.id.button2);
        btnValider.setOnClickListener(this);
        btnValider.setEnabled(false);

        // Frames and icons below all route to the single onClick switch rather than to separate
        // listeners.
        rlSoft = (RelativeLayout) findViewById(R.id.rl_soft);
        rlSoft.setOnClickListener(this);
        rlBeer = (RelativeLayout) findViewById(R.id.rl_beer);
        rlBeer.setOnClickListener(this);
        rlWine = (RelativeLayout) findViewById(R.id.rl_wine);
        rlWine.setOnClickListener(this);
        rlAlc = (RelativeLayout) findViewById(R.id.rl_alcohol);
        rlAlc.setOnClickListener(this);
        rlCock = (RelativeLayout) findViewById(R.id.rl_cocktail);
        rlCock.setOnClickListener(this);
        rlHot = (RelativeLayout) findViewById(R.id.rl_hot);
        rlHot.setOnClickListener(this);

        ivCheckSoft = (ImageView) findViewById(R.id.iv_check_soft);
        ivCheckBeer = (ImageView) findViewById(R.id.iv_check_beer);
        ivCheckWine = (ImageView) findViewById(R.id.iv_check_wine);
        ivCheckHot = (ImageView) findViewById(R.id.iv_check_hot);
        ivCheckAlc = (ImageView) findViewById(R.id.iv_check_alcohol);
        ivCheckCock = (ImageView) findViewById(R.id.iv_check_cocktail);

        ivSoft = (ImageView) findViewById(R.id.iv_soft);
        ivSoft.setOnClickListener(this);
        ivBeer = (ImageView) findViewById(R.id.iv_beer);
        ivBeer.setOnClickListener(this);
        ivWine = (ImageView) findViewById(R.id.iv_wine);
        ivWine.setOnClickListener(this);
        ivHot = (ImageView) findViewById(R.id.iv_hot);
        ivHot.setOnClickListener(this);
        ivAlc = (ImageView) findViewById(R.id.iv_alcohol);
        ivAlc.setOnClickListener(this);
        ivCock = (ImageView) findViewById(R.id.iv_cocktail);
        ivCock.setOnClickListener(this);


        mContext = this ;

        // Read once here; makeToast reads the login id from the application again when it builds
        // the forward intent.
        mLoginId = ((MyApplication) this.getApplication()).getLoginId();


        // Any extras bundle counts as arriving from a category choice, even when the id it carries
        // is negative and no category is preselected.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle ) {
            mCatId = bundle.getInt("catId");
            isFromCatChoice = true ;
            // Only ids from 0 upward are drawn; setUI ignores values outside 0 to 5 because no
            // case matches them.
            if(mCatId > -1) setUI(mCatId) ;
        }

        // The watcher is added after the preselection, so the first keystroke already sees mCatId
        // from the extras.
        edtName = (EditText) findViewById(R.id.editText);
        edtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Re-evaluates on every change, including deletions, so clearing the field
                // disables the button again.
                checkData();

            }
        });

    }

    /**
     * Set cat ui if previously chosen
     * @param catId cat id
     */

    private void setUI(int catId) {
        // Only the chosen category is marked; the others are left as the layout drew them, so this
        // is meant for a freshly inflated screen, unlike onClick, which resets all six.
        switch (catId) {
            case 0:
                ivCheckSoft.setVisibility(View.VISIBLE);
                rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                break;
            case 1:
                ivCheckBeer.setVisibility(View.VISIBLE);
                rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                break;
            case 2:
                ivCheckWine.setVisibility(View.VISIBLE);
                rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                break;
            case 3:
                ivCheckHot.setVisibility(View.VISIBLE);
                rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                break;
            case 4:
                ivCheckAlc.setVisibility(View.VISIBLE);
                rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                break;
            case 5:
                ivCheckCock.setVisibility(View.VISIBLE);
                rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                break ;
        }
    }
    // Check data
    private void checkData() {

        // Upper-cased before measuring, so the length rule counts the typed characters; e.g. "tea"
        // passes with length 3, "te" fails.
        mDrinkName = edtName.getText().toString().toUpperCase();

        // Example: name "COLA" with mCatId 1 enables the button and paints it green; "COLA" with
        // mCatId -1 leaves it disabled.
        if (!mDrinkName.equals("") && mDrinkName.length() >= 3 && mCatId > -1) {
            btnValider.setEnabled(true);
            btnValider.setBackgroundColor(getResources().getColor(R.color.holo_green_light));
        } else {
            // Disabling does not recolor the button, so a one or two letter name keeps whatever
            // color it had before.
            btnValider.setEnabled(false);
        }

        // The gray background is applied only for an empty field, after the enable check above.
        if (mDrinkName.equals("")) {
            btnValider.setBackgroundColor(getResources().getColor(R.color.darker_gray));
        }

    }

    /**
     * New drink registration
     */

    private void registerNewDrink() {

        // Re-read here rather than trusting mDrinkName, so the stored name is the field's current
        // text.
        mDrinkName = edtName.getText().toString().toUpperCase();
        // Language code of the default locale picks which localized name field receives the text.
        String lang = Locale.getDefault().getLanguage();

        Drink drink = new Drink();
        // All four localized names start empty so only the current language's one carries the
        // name.
        drink.setNomEn("");
        drink.setNomFr("");
        drink.setNomEs("");
        drink.setNomNl("");
        // Example: on a French device "COLA" lands in NomFr with the other three empty; any
        // language other than fr, es or nl, such as "de", falls to English.
        switch (lang) {
            case "fr":
                drink.setNomFr(mDrinkName);
                break;
            case "es":
                drink.setNomEs(mDrinkName);
                break;
            case "nl":
                drink.setNomNl(mDrinkName);
                break;
            default:
                drink.setNomEn(mDrinkName);
                break;
        }

        // The plain name is set whatever the language, next to the localized one.
        drink.setNom(mDrinkName);
        // The save button is only enabled with mCatId above -1, and onClick only sets 0 to 5, so
        // this index stays inside the six names.
        drink.setCategoryName(mCategoryNames[mCatId]);
        // An empty login id is stored as "local".
        if (!mLoginId.equals("")) {
            drink.setLoginId(mLoginId);
        } else drink.setLoginId("local");
        drink.setStatus("new");
        drink.setSource("local");
        // Drinks added from a category choice are stored already selected.
        if (isFromCatChoice) drink.setSelected(true);

        O4FDatabase db = new O4FDatabase(this);
        // The connection stays open for both the existence check and the insert, and is closed
        // after either path.
        db.openConnection();

        long checkDrinkExistLocally = db.checkIfDrinkExistLocally(drink);
        // A result above -1 is treated as an existing drink: the user gets the exists message and
        // nothing is inserted or closed.
        if (checkDrinkExistLocally > -1) makeToast(getApplicationContext().getString(R.string.drink_exists), false);
        else {
            long insertDrink = db.insertDrink(drink);
            // Only an insert result above -1 shows the success message and triggers the finish or
            // forward; a lower result shows nothing and the screen stays open.
            if (insertDrink > -1) makeToast(getApplicationContext().getString(R.string.register_drink_ok), true);
        }
        db.closeConnection();
    }

    /**
     * Toast util
     * @param text to print
     * @param isOkFinish if true quit, false doesn't quit
     */

    public void makeToast(CharSequence text, boolean isOkFinish) {
        // The application context is used so the toast does not depend on this activity staying
        // alive after finish.
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();

        // With isOkFinish false the toast is the only effect, which is how the duplicate case
        // keeps the user on this screen.
        if (isOkFinish) {
            // if activity from cat choice : goto choose drinks in cat activity
            if (!isFromCatChoice) finish();

            else {
                // The forward intent carries the category id, login id and new drink name under
                // the keys the next screen reads.
                Intent intent = new Intent(AddNewDrinkActivity.this, ChooseDrinkInCategoryActivity.class);
                intent.putExtra("Category id", mCatId);
                intent.putExtra("LoginId", ((MyApplication) this.getApplication()).getLoginId());
                intent.putExtra("new_drink", mDrinkName);
                // Animation
                Bundle bundle = null;
                // From JELLY_BEAN on, the start uses a custom fade animation bundle; older
                // versions start without one.
                if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {

                    ActivityOptions options = ActivityOptions
                            .makeCustomAnimation(getApplicationContext(), R.anim.fade_in_left, R.anim.fade_out_right);
                    bundle = options.toBundle();
                    ActivityCompat.startActivity(this, intent, bundle);

                } else {
                    startActivity(intent);
                }
                // Called after startActivity, so this screen leaves the back stack once the
                // category list is opened.
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Clicks arrive here only while the button is enabled, i.e. after checkData accepted
            // the name and category.
            case R.id.button2:
                registerNewDrink();
                break;
            // Each category case, its icon or its frame, sets mCatId, shows only its own checkmark
            // and green frame, and resets the other five, so exactly one category looks selected.
            case R.id.rl_soft:
            case R.id.iv_soft:
                mCatId = 0;
                ivCheckSoft.setVisibility(View.VISIBLE);
                ivCheckBeer.setVisibility(View.INVISIBLE);
                ivCheckWine.setVisibility(View.INVISIBLE);
                ivCheckHot.setVisibility(View.INVISIBLE);
                ivCheckAlc.setVisibility(View.INVISIBLE);
                ivCheckCock.setVisibility(View.INVISIBLE);
                rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                // Every category case ends with checkData, so picking a category after typing a
                // valid name enables the save button at once.
                checkData();
                break;
            case R.id.rl_beer:
            case R.id.iv_beer:
                mCatId = 1;
                ivCheckSoft.setVisibility(View.INVISIBLE);
                ivCheckBeer.setVisibility(View.VISIBLE);
                ivCheckWine.setVisibility(View.INVISIBLE);
                ivCheckHot.setVisibility(View.INVISIBLE);
                ivCheckAlc.setVisibility(View.INVISIBLE);
                ivCheckCock.setVisibility(View.INVISIBLE);
                rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                checkData();
                break;
            case R.id.rl_wine:
            case R.id.iv_wine:
                mCatId = 2;
                ivCheckSoft.setVisibility(View.INVISIBLE);
                ivCheckBeer.setVisibility(View.INVISIBLE);
                ivCheckWine.setVisibility(View.VISIBLE);
                ivCheckHot.setVisibility(View.INVISIBLE);
                ivCheckAlc.setVisibility(View.INVISIBLE);
                ivCheckCock.setVisibility(View.INVISIBLE);
                rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                checkData();
                break;
            case R.id.rl_hot:
            case R.id.iv_hot:
                mCatId = 3;
                ivCheckSoft.setVisibility(View.INVISIBLE);
                ivCheckBeer.setVisibility(View.INVISIBLE);
                ivCheckWine.setVisibility(View.INVISIBLE);
                ivCheckHot.setVisibility(View.VISIBLE);
                ivCheckAlc.setVisibility(View.INVISIBLE);
                ivCheckCock.setVisibility(View.INVISIBLE);
                rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                checkData();
                break;
            case R.id.rl_alcohol:
            case R.id.iv_alcohol:
                mCatId = 4;
                ivCheckSoft.setVisibility(View.INVISIBLE);
                ivCheckBeer.setVisibility(View.INVISIBLE);
                ivCheckWine.setVisibility(View.INVISIBLE);
                ivCheckHot.setVisibility(View.INVISIBLE);
                ivCheckAlc.setVisibility(View.VISIBLE);
                ivCheckCock.setVisibility(View.INVISIBLE);
                rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                checkData();
                break;
            case R.id.rl_cocktail:
            case R.id.iv_cocktail:
                mCatId = 5;
                ivCheckSoft.setVisibility(View.INVISIBLE);
                ivCheckBeer.setVisibility(View.INVISIBLE);
                ivCheckWine.setVisibility(View.INVISIBLE);
                ivCheckHot.setVisibility(View.INVISIBLE);
                ivCheckAlc.setVisibility(View.INVISIBLE);
                ivCheckCock.setVisibility(View.VISIBLE);
                rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
                rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
                checkData();
                break;
        }
    }

}
