package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.internal.dao.GiftRequest;

import java.util.Date;

/**
 * Read-only view over one stored gift request. The request id is the row's uuid.
 */
public class RaveGiftRequestImpl implements RaveGiftRequest {

    private final GiftRequest giftRequest;

    public RaveGiftRequestImpl(GiftRequest giftRequest) {
        this.giftRequest = giftRequest;
    }

    @Override
    public String getRequestId() {
        return giftRequest.getUuid();
    }

    @Override
    public String getGiftTypeKey() {
        return giftRequest.getTypeKey();
    }

    @Override
    public Date getTimeSent() {
        return giftRequest.getTimeSent();
    }
}
