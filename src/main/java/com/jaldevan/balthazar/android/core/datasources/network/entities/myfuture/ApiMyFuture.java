package com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture;

import com.google.gson.annotations.Expose;

/**
 * Answer of /myfuture: the root box of the partners tab and the root box of the school basket.
 */
public class ApiMyFuture {

    /**
     * Either box is null when its key is missing from the answer.
     */
    @Expose
    public ApiMyFutureBox myFuture;

    @Expose
    public ApiMyFutureBox schoolBasket;
}
