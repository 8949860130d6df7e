package com.zenrebex.pos.library.inter;

/** Stands in for the AF SDK's card type. */
public enum AFCardType {
    IC_CARD, MAGNETIC_CARD, RF_CARD
}
