package app.upgrade;

import android.content.SharedPreferences;

import com.ixmeto.library.upgrade.entity.UpgradeResp;

import app.common.PrefsHolder;

public final class SkipVersionAction extends i.u.b.k_2 implements i.u.a.l_2 {
    public final UpgradeResp $response;

    @Override
    public Object c(Object o) {
        UpdateDialog dialog = (UpdateDialog) o;
        String cancelShortVersion = $response.getData().getShortVersion();
        if (cancelShortVersion == null) {
        	cancelShortVersion = "";
        }

        String cancelVersion = $response.getData().getVersion();
        if (cancelVersion == null) {
        	cancelVersion = "";
        }

        SharedPreferences.Editor mmkv = PrefsHolder.editor;
        mmkv.putString("key_cancel_short_version", cancelShortVersion).commit();
        mmkv = PrefsHolder.editor;
        mmkv.putString("key_cancel_long_version", cancelVersion).commit();

        dialog.dismiss();
        return i.m_2.a;
    }

    public SkipVersionAction(UpgradeResp response) {
        super(1);
        this.$response = response;
    }
}
