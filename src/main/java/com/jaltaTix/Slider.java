package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.meldeto.ViewPagerAdapter;
import com.talnonor.R;

import java.util.Locale;

import org.json.JSONArray;

/**
 * Full-screen image viewer. The extra "galleryImages" (String[]) holds the images (file names of
 * the business's bizImages folder, or web addresses) and "galleryPosition" (int) the one shown
 * first. The user swipes between them; the counter shows e.g. "3 / 10" and the close button or
 * back leaves.
 */
public class Slider extends Activity {

    ViewPager pager;
    TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_slider);

        String[] galleryImages = getIntent().getStringArrayExtra("galleryImages");
        int galleryPosition = getIntent().getIntExtra("galleryPosition", 0);

        final JSONArray images = new JSONArray();
        if (galleryImages != null) {
            for (String image : galleryImages) {
                // A null entry becomes "", so the array keeps one slot per image and positions
                // stay aligned with the extra.
                images.put(image == null ? "" : image);
            }
        }

        String folder = "bizImages";
        // The current business's images live in its own subfolder; without a business the bare
        // bizImages folder is used.
        if (BizInfo.BizProperty.bizGeneralInfoData != null && BizInfo.BizProperty.bizGeneralInfoData.getBiz_id() != null) {
            folder = String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        }

        pager = (ViewPager) findViewById(R.id.sliderPager);
        counter = (TextView) findViewById(R.id.sliderCounter);
        pager.setAdapter(new ViewPagerAdapter(this, images, R.layout.slider_image_item, folder));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position, images.length());
            }
        });
        // An out-of-range position falls back to the first image. false skips the scroll
        // animation.
        if (galleryPosition > 0 && galleryPosition < images.length()) {
            pager.setCurrentItem(galleryPosition, false);
        }
        // Set here for the first page too, as no page change may fire when the pager starts on
        // item 0.
        showCounter(pager.getCurrentItem(), images.length());

        ImageView close = (ImageView) findViewById(R.id.sliderClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** "position + 1 / count"; hidden when there is at most one image. */
    private void showCounter(int position, int count) {
        if (count > 1) {
            counter.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps Western digits whatever the device language. Position 2 of 10
            // shows "3 / 10".
            counter.setText(String.format(Locale.ENGLISH, "%d / %d", position + 1, count));
        } else {
            counter.setVisibility(View.GONE);
        }
    }
}
