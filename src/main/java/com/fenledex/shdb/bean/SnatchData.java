/*
 * Wraps a list of RecordPublish entries under the field result.
 */
package com.fenledex.shdb.bean;

import java.util.List;

public class SnatchData {

    public List<RecordPublish> result;
}
