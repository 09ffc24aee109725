// Stand-in for Tencent GME (not available here): only the type that TMGDispatcherBase names.
package com.gme.TMG;

public interface ITMGType {
    enum ITMG_MAIN_EVENT_TYPE {
    }
}
