package com.vellator.sdks.refs;

import java.util.ArrayList;

/**
 * This class is an interface that can be seen from the outside and used as a listener, for example, to get the updated
 * list of elements.
 *
 */
public interface UpdateElementsListener {

    /**
     * This method returns your updated elements list.
     *
     * @param newElements - an ArrayList with all of the elements.
     */
    void updatedElements(ArrayList<ElemWindow> newElements);

}
