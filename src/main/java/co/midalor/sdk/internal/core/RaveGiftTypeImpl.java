package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.internal.dao.GiftType;

/**
 * Read-only view over one stored gift type. The id is the row's uuid; a missing flag counts as
 * false.
 */
public class RaveGiftTypeImpl implements RaveGiftType {

    private final GiftType giftType;

    public RaveGiftTypeImpl(GiftType giftType) {
        this.giftType = giftType;
    }

    @Override
    public String getId() {
        return giftType.getUuid();
    }

    @Override
    public String getKey() {
        return giftType.getKey();
    }

    @Override
    public String getName() {
        return giftType.getName();
    }

    @Override
    public boolean canGift() {
        return Boolean.TRUE.equals(giftType.getCanGift());
    }

    @Override
    public boolean canRequest() {
        return Boolean.TRUE.equals(giftType.getCanRequest());
    }
}
