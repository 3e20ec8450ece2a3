/*
 * Hosts a StickerOptFragment built from the launching intent's "bundle" extra and turns a sticker
 * choice into a result for the caller. A successful 1712 result flagged
 * come_from_collection_sticker_result is handed down to that fragment. Any other successful 1712
 * result is repackaged with its image path and orientation, set as this activity's result, and the
 * activity finishes. Results with other request codes also go to the fragment. The sticker_replace
 * flag read in onCreate decides whether logo_sticker_type is added to the outgoing result.
 */
package com.sk.businesscardmaker.sticker;

import com.sk.businesscardmaker.R;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;


public class StickerActivityPortrait extends BaseEdgeToEdgeActivity {

    public int logoStickerType;
    public boolean stickerReplace = false;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masking keeps the low 16 bits, so a code whose high bits were set on the way still
        // matches; for example 67248 (0x106B0) & 65535 = 1712.
        int resultRequestCode = 65535 & requestCode;
        if (resultRequestCode == 1712) {
            // A 1712 result that is cancelled or has no data is dropped.
            if (resultCode == RESULT_OK && data != null) {
                if (data.getBooleanExtra("come_from_collection_sticker_result", false)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(StickerOptFragment.class.getName());
                    if (fragment instanceof StickerOptFragment) {
                        ((StickerOptFragment) fragment).onActivityResult(1712, resultCode, data);
                    }
                    return;
                }
                // Orientation falls back to 1 when the result lacks it.
                int orientation = data.getIntExtra("orientation", 1);
                String imagePath = data.getStringExtra("img_path");
                // This intent is never started here; it only carries the data back through
                // setResult.
                Intent intent = new Intent(this, EditorActivity.class);
                intent.putExtra("img_path", imagePath);
                intent.putExtra("orientation", orientation);
                if (stickerReplace) {
                    intent.putExtra("logo_sticker_type", this.logoStickerType);
                }
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(StickerOptFragment.class.getName());
        if (fragment instanceof StickerOptFragment) {
            ((StickerOptFragment) fragment).onActivityResult(resultRequestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_temp);
        applyWindowInsetsTopOnly(R.id.main);
        Bundle bundleExtra = getIntent().getBundleExtra("bundle");
        // Without the bundle there is nothing to configure the fragment with, so the activity
        // closes at once.
        if (bundleExtra == null) {
            finish();
            return;
        }
        this.stickerReplace = bundleExtra.getBoolean("sticker_replace", false);
        this.logoStickerType = bundleExtra.getInt("logo_sticker_type");
        StickerOptFragment stickerOptFragment = new StickerOptFragment();
        stickerOptFragment.setArguments(bundleExtra);
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutFHostFragment, stickerOptFragment, StickerOptFragment.class.getName()).commit();
    }
}
