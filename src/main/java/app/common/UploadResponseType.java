package app.common;

import com.ixmeto.library.entity.CommonResp;

import f.d.e.f0.TypeToken;

/**
 * Carries the CommonResp type for JSON parsing of the upload reply.
 */
public final class UploadResponseType extends TypeToken<CommonResp> {
}
