/*
 * Lets the user pick a sticker from a grid split into six categories, with the Emoji category
 * loaded when the view is built. Each tab listener swaps the grid to a fresh StickerAdapter backed
 * by a new StickerLibrary for its category, sharing the adapter, gridView and currentCategory
 * fields, and skips the swap when that category is already showing. Taps on grid items and on the
 * back control are forwarded to the StickerListener set through setOnStickerChooseListener. An
 * interstitial ad is requested at setup, shown by the Animal, Love and Text tabs once loaded,
 * requested again after each dismissal, and destroyed when the view leaves its window.
 */
package unnamed;

import static unnamed.StickerLibrary.Category.Animal;
import static unnamed.StickerLibrary.Category.Birthday;
import static unnamed.StickerLibrary.Category.Emoji;
import static unnamed.StickerLibrary.Category.Love;
import static unnamed.StickerLibrary.Category.Nature;
import static unnamed.StickerLibrary.Category.Text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import research.visulizations.photocollagemaker.R;

public class StickerChooserView extends FrameLayout
{
    Context context;
    private InterstitialAd interstitialAd;
    /**
     * Switches to the Animal category, then tries to show the interstitial; the ad attempt runs
     * even when Animal was already selected.
     */
    class AnimalTab implements View.OnClickListener
    {
        public void onClick(View vv)
        {
            selectAnimal();
            showAd();
        }

        private void selectAnimal()
        {
            // Order matters: the grid drops its adapter before the old one is cleared, so it never
            // reads a cleared adapter, and currentCategory is updated before the new adapter is
            // attached.
            if (currentCategory != Animal)
            {
                placeholder();

                gridView.setAdapter(null);

                if (adapter != null)
                    adapter.clear();

                adapter = null;

                StickerLibrary animals = new StickerLibrary(getContext(), Animal);
                currentCategory = Animal;

                adapter = new StickerAdapter();
                adapter.setContext(getContext());

                adapter.setStickerLibrary(animals);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Switches to Birthday without showing an ad; a second tap on the selected tab does nothing.
     */
    class BirthdayTab implements View.OnClickListener
    {

        public void onClick(View v)
        {
            if (currentCategory != Birthday)
            {
                placeholder();

                gridView.setAdapter(null);

                if (adapter != null)
                    adapter.clear();

                adapter = null;

                StickerLibrary library = new StickerLibrary(getContext(), Birthday);
                currentCategory = Birthday;

                adapter = new StickerAdapter();
                adapter.setContext(getContext());

                adapter.setStickerLibrary(library);
                gridView.setAdapter(adapter);
            }

        }
    }

    /**
     * Forwards the back control to the listener; with no listener set, the tap is ignored.
     */
    class CloseClick implements View.OnClickListener
    {
        public void onClick(View v)
        {
            if (listener != null)
                listener.onClose();
        }
    }

    /**
     * Emoji is the category set up at start, so tapping it first does nothing; no ad is shown.
     */
    class EmojiTab implements View.OnClickListener
    {
        public void onClick(View vv)
        {
            if (currentCategory != Emoji)
            {
                placeholder();

                gridView.setAdapter(null);

                if (adapter != null)
                    adapter.clear();

                adapter = null;

                StickerLibrary emoji = new StickerLibrary(getContext(), Emoji);
                currentCategory = Emoji;

                adapter = new StickerAdapter();
                adapter.setContext(getContext());

                adapter.setStickerLibrary(emoji);
                gridView.setAdapter(adapter);
            }

        }
    }

    /**
     * Passes the tapped item to the listener.
     */
    class ItemClick implements AdapterView.OnItemClickListener
    {
        /**
         * index is the position in the current adapter, so the sticker comes from whichever
         * category is showing at tap time.
         */
        public void onItemClick(AdapterView<?> av, View vv, int index, long arg)
        {
            Sticker item = adapter.getItem(index);

            if (listener != null)
                listener.onStickerChosen(item);
        }
    }

    /**
     * Switches to Love and then tries the interstitial, like AnimalTab.
     */
    class LoveTab implements View.OnClickListener
    {
        public void onClick(View vv)
        {
            selectLove();
            showAd();
        }

        private void selectLove()
        {
            if (currentCategory != Love)
            {
                placeholder();

                gridView.setAdapter(null);

                if (adapter != null)
                    adapter.clear();

                adapter = null;

                StickerLibrary love = new StickerLibrary(getContext(), Love);
                currentCategory = Love;

                adapter = new StickerAdapter();
                adapter.setContext(getContext());

                adapter.setStickerLibrary(love);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Nature follows the no-ad path, as Emoji and Birthday do.
     */
    class NatureTab implements View.OnClickListener
    {
        public void onClick(View vv)
        {
            if (currentCategory != Nature)
            {
                placeholder();

                gridView.setAdapter(null);

                if (adapter != null)
                    adapter.clear();

                adapter = null;

                StickerLibrary nature = new StickerLibrary(getContext(), Nature);
                currentCategory = Nature;

                adapter = new StickerAdapter();
                adapter.setContext(getContext());

                adapter.setStickerLibrary(nature);
                gridView.setAdapter(adapter);
            }

        }
    }

    /**
     * Switches to Text and then tries the interstitial.
     */
    class TextTab implements View.OnClickListener
    {
        public void onClick(View vv)
        {
            selectText();
            showAd();
        }

        private void selectText()
        {
            if (currentCategory != Text)
            {
                placeholder();

                gridView.setAdapter(null);
                if (adapter != null)
                    adapter.clear();

                adapter = null;

                StickerLibrary text = new StickerLibrary(getContext(), Text);
                currentCategory = Text;

                adapter = new StickerAdapter();
                adapter.setContext(getContext());

                adapter.setStickerLibrary(text);
                gridView.setAdapter(adapter);
            }
        }
    }

    private StickerAdapter adapter;


    private GridView gridView;
    private StickerListener listener;
    /**
     * The category the current adapter was built for; the tab listeners compare against it to
     * avoid rebuilding the grid.
     */
    private StickerLibrary.Category currentCategory;
    /**
     * Used when inflated from XML; the whole view, including the ad request, is built during
     * construction.
     */
    public StickerChooserView (Context c, AttributeSet as) {
        super(c, as);
        setup(c);
    }

    public void setOnStickerChooseListener (StickerListener listener) {
        this.listener = listener;
    }

    /**
     * The layout is inflated and attached to this view first, since every findViewById below
     * searches inside it.
     */
    private void setup (Context ctx) {


        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sticker_lib_choose_view, this, true);

        context = ctx;
        loadAd(context);

        gridView = (GridView)findViewById(R.id.sticker_gridView);

        // The initial state is the Emoji library, matching currentCategory, so the Emoji tab
        // treats it as already selected.
        adapter = new StickerAdapter();
        adapter.setContext(getContext());

        StickerLibrary emoji = new StickerLibrary(getContext(), Emoji);
        currentCategory = Emoji;
        adapter.setStickerLibrary(emoji);

        gridView.setAdapter(adapter);


        findViewById(R.id.vChooseStickerBack).setOnClickListener(new CloseClick());

        gridView.setOnItemClickListener(new ItemClick());

        // The six tab images map in order to Emoji, Love, Birthday, Animal, Nature and Text.
        findViewById(R.id.img_sticker_1).setOnClickListener(new EmojiTab());
        findViewById(R.id.img_sticker_2).setOnClickListener(new LoveTab());
        findViewById(R.id.img_sticker_3).setOnClickListener(new BirthdayTab());
        findViewById(R.id.img_sticker_4).setOnClickListener(new AnimalTab());
        findViewById(R.id.img_sticker_5).setOnClickListener(new NatureTab());
        findViewById(R.id.img_sticker_6).setOnClickListener(new TextTab());
    }

    private void placeholder()
    {

    }
    /**
     * Detaches the grid from its adapter before clearing it, the same order the tabs use, and
     * drops the reference.
     */
    public void release()
    {

        gridView.setAdapter(null);

        if (adapter != null)
            adapter.clear();

        adapter = null;
    }

    public interface StickerListener {
        public void onClose();

        public void onStickerChosen (Sticker item);
    }
    /**
     * Shows only an ad that has finished loading; otherwise the tap just changes category.
     */
    private void showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Creates the interstitial with the placement id from resources and starts the first request.
     */
    private void loadAd(Context context) {
        // Instantiate the interstitial ad
        interstitialAd = new InterstitialAd(context, getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Requesting again after a dismissal keeps an ad ready for the next ad-showing tab.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load a new interstitial when the one shown is dismissed
                interstitialAd.loadAd();
            }

            // Errors are only logged with message and code; no new request is made here.
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // load interstitial ad
        interstitialAd.loadAd();
    }

    /**
     * Destroys the ad before the superclass detach; the view makes no new ad if it is attached
     * again, since loadAd runs only from setup.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        if (interstitialAd != null)
            interstitialAd.destroy();
        super.onDetachedFromWindow();

    }
}
