/*
 * A base class with empty overloads, so subscribers override only the route or the plan file-name
 * callback.
 */
package com.belleria.connect.device.x2;

import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.Plan;

public abstract class X2ManagerListener {
    public X2ManagerListener() {}

    public void onFileNameSet(MyRoute route, String name) {}
    public void onFileNameSet(Plan plan, String name) {}
}
