package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.internal.dao.Gift;

import java.util.Date;

/**
 * Read-only view over one stored gift. The gift id is the row's uuid.
 */
public class RaveGiftImpl implements RaveGift {

    private final Gift gift;

    public RaveGiftImpl(Gift gift) {
        this.gift = gift;
    }

    @Override
    public String getGiftId() {
        return gift.getUuid();
    }

    @Override
    public String getGiftTypeKey() {
        return gift.getTypeKey();
    }

    @Override
    public Date getTimeSent() {
        return gift.getTimeSent();
    }
}
