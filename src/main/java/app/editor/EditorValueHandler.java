package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.App;
