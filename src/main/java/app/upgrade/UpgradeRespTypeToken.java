package app.upgrade;

import com.ixmeto.library.upgrade.entity.UpgradeResp;

import f.d.e.f0.a;

public final class UpgradeRespTypeToken extends a<UpgradeResp> {
}
