/*
 * Serializable holder grouping four ChildSizeObj references named large, thumb, small and medium,
 * each read and written through its own getter and setter pair.
 */
package com.dalrotro.api;

import java.io.Serializable;

public class SizeObj implements Serializable {

    /**
     * All four fields stay null until their setters run, and each getter hands back the stored
     * reference itself rather than a copy.
     */
    private ChildSizeObj large;

    private ChildSizeObj thumb;

    private ChildSizeObj small;

    private ChildSizeObj medium;

    public ChildSizeObj getLarge ()
    {
        return large;
    }

    public void setLarge (ChildSizeObj large)
    {
        this.large = large;
    }

    public ChildSizeObj getThumb ()
    {
        return thumb;
    }

    public void setThumb (ChildSizeObj thumb)
    {
        this.thumb = thumb;
    }

    public ChildSizeObj getSmall ()
    {
        return small;
    }

    public void setSmall (ChildSizeObj small)
    {
        this.small = small;
    }

    public ChildSizeObj getMedium ()
    {
        return medium;
    }

    public void setMedium (ChildSizeObj medium)
    {
        this.medium = medium;
    }

}
