/*
 * Serializable holder for a single monetizable flag, which reads false until the setter is called.
 */
package com.dalrotro.api;

import java.io.Serializable;

public class AdditionalMediaInfo implements Serializable {
    private boolean monetizable;

    public boolean isMonetizable ()
    {
        return monetizable;
    }

    public void setMonetizable (boolean monetizable)
    {
        this.monetizable = monetizable;
    }

}
