package cta.bot_hunter.GUI;

import com.sri.util.SignalerRendezvous;
import com.sri.util.SignalerRendezvousClientStateChange;
import com.sri.util.SignalerRendezvousResponse;
import com.sri.util.SignalerRendezvousResponseCall;
import com.sri.util.net.SocksProxyEnabler;

import cta.bot_hunter.GUI.actions.ChooseConfig;
import cta.bot_hunter.GUI.actions.ChooseInput;
import cta.bot_hunter.GUI.actions.GetCmdStderr;
import cta.bot_hunter.GUI.actions.OpenPrior;
import cta.bot_hunter.GUI.actions.Quit;
import cta.bot_hunter.GUI.actions.RemoteUpdate;
import cta.bot_hunter.GUI.actions.RunBatch;
import cta.bot_hunter.GUI.actions.RunPipe;
import cta.bot_hunter.GUI.actions.Shutdown;
import cta.bot_hunter.GUI.actions.UpdateStatus;
import cta.bot_hunter.GUI.interaction.BatchRunner;
import cta.bot_hunter.GUI.interaction.MessageObserver;
import cta.bot_hunter.GUI.interaction.NewOutputFileWatcher;
import cta.bot_hunter.GUI.interaction.OutputUpdater;
import cta.bot_hunter.GUI.interaction.PipeRunner;
import cta.bot_hunter.GUI.interaction.SigfileObserver;
import cta.bot_hunter.GUI.interaction.StatusSignal;
import cta.bot_hunter.GUI.mwa.MWAFrame;
import cta.bot_hunter.GUI.panels.AlertPanel;
import cta.bot_hunter.GUI.panels.ChoosingPanel;
import cta.bot_hunter.GUI.panels.ModePanel;
import cta.bot_hunter.GUI.panels.ProfileViewer;
import cta.bot_hunter.GUI.panels.SwitchingPanel;
import cta.bot_hunter.GUI.panels.ToolbarPanel;
import cta.bot_hunter.GUI.recent.RecentBuffer;
import cta.bot_hunter.GUI.recent.RecentBufferListener;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A <b>TOP-LEVEL CONTAINER</b> that
 * manages MPS interactions for a single BotHunter
 * configuration.
 * <p>
 * Main methods:
 * <ul>
 *   <li>
 *     {@link #ConfigFrame()} --
 *     the top-level constructor.
 *   </li>
 *   <li>
 *     {@link #openPriorRun(String)} --
 *     starts the &quot;Prior Run&quot;
 *     fuctionality, for the given logfile.
 *   </li>
 *   <li>{@link #runPipe()} --
 *     initiates command to have
 *     the given configuration run
 *     BotHunter in &quot;live&quot;
 *     mode.
 *   </li>
 *   <li>{@link #openConfiguration(String)} --
 *     open a new window for the given
 *     configuration, or focus on an existing
 *     window for that configuration.
 *   </li>
 *   <li>
 *     {@link #main(String[])} --
 *     opens as many windows as are
 *     specified on the command line.
 *     The tests that help determine
 *     whether GUI support is available
 *     on this machine are run prior
 *     to window-opening.
 *   </li>
 * </ul>
 * <p>
 * Sections of this provide auxiliary
 * methods that are used (mostly) by:
 * <ul>
 *   <li>{@link ChoosingPanel}</li>
 *   <li>{@link ModePanel}</li>
 *   <li>{@link ToolbarPanel}</li>
 * </ul>
 */
public final class ConfigFrame extends MWAFrame
    implements
      ComponentListener,
      Persistent,
      SignalerRendezvousClientStateChange,
      SignalerRendezvousResponseCall,
      MemoryMonitor.Listener
{
  public static final String version_string = "$Id: ConfigFrame.java 186 2009-11-20 23:31:36Z developer $";

  /** resource for icon */
  public static final String IconImageFile = "images/alien-16.gif";

  /** response content that signals a BotHunter shutdown */
  public static final String SHUTDOWN_STRING = "MPSSystemShutdown";

  private static final long serialVersionUID = -3637241965304747470L;
  private static final int FINGERPRINT_LENGTH = 8;

  private static final Map<String, ConfigFrame> CONFIGURED =
      new HashMap<String, ConfigFrame>();
  private static final Vector<ConfigFrame> OpenFrames =
      new Vector<ConfigFrame>();
  private static final RecentBuffer recentConfigs =
      new RecentBuffer("recent.configs.names", SharedProperties.getInstance());

  private final cta.bot_hunter.GUI.state.State runtimeState =
      new cta.bot_hunter.GUI.state.State();

  /** manages loading and storing of persistent components */
  private final Persistence persistence = new Persistence(this);

  private Properties configProperties = new Properties();
  private Properties BHproperties = new Properties();
  private String configuration = null; // current configuration or null
  private File configPropertiesFile = null; // where we store configProperties
  private RecentBuffer recentInputs =
      new RecentBuffer("recent.inputs.names", configProperties);
  private RecentBuffer recentPriors =
      new RecentBuffer("recent.priors.names", configProperties);
  private int fileMenuIndex = 0;

  /** lock protects of_watcher creation */
  private Object of_watcher_lock = new Object();
  /** watcher for new output files */
  private NewOutputFileWatcher of_watcher = null;
  /**
   * minimum modtime an output file must have
   * to be watched.
   */
  private long minimum_age = 0;

  /** procedure-interaction object, if any */
  private SignalerRendezvous rendezvous_point = null;

  /** lock for the rendezvous point */
  private Object rendezvous_point_lock = new Object();
  /** lock for {@link #updateStatusTask} */
  private final Object updateLock = new Object();

  /** for getting status updates from live MPS */
  private StatusSignal updateStatusTask = null;

  /** for parsing and interpreting output-file messages */
  private OutputUpdater outputUpdater = null;

  /** start an MPS procedure, interacting through
   * a subprocess-pipe. */
  public final Action ActionLiveRun;
  /** halt an MPS procedure */
  public final Action ActionLiveShutdown;
  /** request that MPS process re-examine
   * its input(s), and (possibly) initiate
   * some background processes. */
  public final Action ActionLiveUpdateStatus;
  /** initiate an update from MPS' output
   * package repository */
  public final Action ActionLiveRemoteUpdate;
  /** request a dump of the MPS subprocess' stderr */
  public final Action ActionLiveFetchStderr;
  /** start an MPS processing of
   * a simple list of evidence files. */
  public final Action ActionBatchRun;

  private final AboutDialog aboutDialog;
  private final PrefsDialog prefsDialog;

  private final JMenu fileMenu = new JMenu("File");
  private final JMenu recentConfigsMenu = new JMenu("Recent Configs");
  private final JMenu recentInputsMenu = new JMenu("Recent Inputs");
  private final JMenu recentPriorsMenu = new JMenu("Recent Prior Runs");
  private final JMenu BHMenu = new JMenu("BotHunter");
  private final JMenuItem runItem = new JMenuItem("Run");

  private final ChoosingPanel choosingPanel;
  private final ToolbarPanel toolbarPanel;
  private final ModePanel modePanel;
  private final AlertPanel alertPanel;

  private final SwitchingPanel[] switchingPanels;

  // End of the lock-out period during which
  // we will not put out any low-memory warnings:
  private long low_memory_expires;

  /**
   * Map of states to be cleared when rendezvous
   * point moves to NotPublished state.
   */
  public static Map<Key, String> ClearActiveState;

  /** symbol used in output/upload paths */
  public static final String UserHomePrefix = "$user_home";

  /** output-files to watch for */
  public static final Key[] OutputWatcherList = {
    Key.MOTD,
    Key.COUPON,
    Key.UPDATE
  };

  /** used when generating output-file list */
  public static final long MinimumAgeFudgeTime = 30 * 1000; // 30 seconds

  /** minimal installation-properties we must find */
  public static final String[] InstalledPropertiesMustHaveList =
    {
      "Installation_type",
      "Installed_ivdate",
      "Installed_version",
      "Installed_ivtimestamp"
    };

  /** properties we must find in configuration */
  public static final String[] ConfigPropertiesMustHaveList =
    {
      "input_source",
      "repository_host",
      "repository_port",
      "repository_style",
      "output_text_fn"
    };

  /** properties we might find in config */
  public static final String[] ConfigPropertiesMayHaveList =
    {
      "coupon_path",
      "motd_path",
      "remote_update_dir",
      "remote_update_service",
      "socks_proxy_host",
      "socks_proxy_port",
      "update_path",
      "want_coupon",
      "want_motd",
      "want_update"
    };

  /**
   * Setup DesktopBrowser capabilities on initialization.
   */
  private static BrowserLauncher browserLauncher;
  static {
    try {
      browserLauncher = new BrowserLauncher();
    } catch (BrowserLaunchingInitializingException e) {
      ErrorMsg.exception(null, e);
    } catch (UnsupportedOperatingSystemException e) {
      ErrorMsg.exception(null, e);
    }
    ClearActiveState = new HashMap<Key, String>();
    ClearActiveState.put(Key.HAVE_COMM, null);
    ClearActiveState.put(Key.IS_RUNNING, null);
    ClearActiveState.put(Key.IS_RESERVED, null);
} // static

  /**
   * Default constructor, creates an &quot;empty&quot;
   * configuration frame. A user may
   * {@link #openConfiguration(String) open a
   * configuration} to begin interacting with
   * bots 'n the wild.
   */
  public ConfigFrame() {
    this(null, null);
  }

  /**
   * Top-level constructor: opens the first frame.
   * Called by {@link #openConfiguration} to load
   * an MPS configuration.
   *
   * @param configuration
   *   Full-path name of the configuration directory
   *   that is to be interacted with.
   * @param BHconfiguration
   *   Full-path name of the BothHunter
   *   configuration to interact with.
   */
    public ConfigFrame(final String configuration, String BHconfiguration)
    {
      super(null /* we want a JFrame here */ );
      runtimeState.registerInterest(new StateUpdateListener() {
          public void stateUpdated(final StateMap updates) {
            String outputPath = updates.get(Key.OUTPUT_PATH);
            // If the output path has been cleared
            // and there is a running Output Updater then interrupt
            // Output Updater so the Thread can exit
            if(outputPath == null) {
              if(outputUpdater != null) {
                // The join happens on a separate thread so the state listener, which may run on
                // the event thread, does not block waiting for the updater to exit. That thread
                // acts on the updater of this moment, not on one the else branch installs later.
                final OutputUpdater oldUpdater = outputUpdater;
                new Thread() {
                    @Override
                    public void run() {
                      if(oldUpdater.isAlive() &&
                         ! oldUpdater.isInterrupted()) {
                        oldUpdater.interrupt();
                      }
                      try {
                        oldUpdater.join();
                      } catch (InterruptedException e) {
                        DebugLogger.Finest("Interrupted while joining output updater");
                      }
                    }
                  }.start();
                outputUpdater = null; // nobody home
              }
            } else {
              // If there is an output path we start a new Thread
              // to update
              outputUpdater = new OutputUpdater(ConfigFrame.this, outputPath);
              outputUpdater.start();
            } // output path defined
          }
        }, Key.OUTPUT_PATH);

      // initialize the actions
      ActionLiveRun = new RunPipe(this);
      ActionLiveShutdown = new Shutdown(this);
      ActionLiveUpdateStatus = new UpdateStatus(this, true);
      ActionLiveRemoteUpdate = new RemoteUpdate(this);
      ActionLiveFetchStderr = new GetCmdStderr(this);
      ActionBatchRun = new RunBatch(this);

      // menu initializations
      aboutDialog = new AboutDialog(this);
      prefsDialog = new PrefsDialog(this);
      new UpdateDialog(this);

      // initialize panels
      choosingPanel = new ChoosingPanel(this);
      toolbarPanel = new ToolbarPanel(this);
      modePanel = new ModePanel(this);
      alertPanel = new AlertPanel(this);

      switchingPanels = new SwitchingPanel[]
        {choosingPanel, toolbarPanel, modePanel, alertPanel};

      // add panels for persistence
      persistence.addPersistent(choosingPanel);
      persistence.addPersistent(toolbarPanel);
      persistence.addPersistent(modePanel);
      persistence.addPersistent(alertPanel);
      persistence.addPersistent(recentPriors);
      persistence.addPersistent(recentInputs);

      // prepare state management

      runtimeState.registerInterest(new StateUpdateListener() {
          public void stateUpdated(final StateMap updates) {
            // If we have comm reenable live actions
            boolean have_comm = updates.getBoolean(Key.HAVE_COMM);
            DebugLogger.Finest("HAVE_COMM listener says " + have_comm +
                               "; current state says " +
                               isTrueState(Key.HAVE_COMM));
            if (have_comm && updates.getBoolean(Key.IS_RUNNING)) {
              // Monitoring starts once HAVE_COMM and IS_RUNNING are both true (a signal file is
              // seen before its status probe finds the engine running); otherwise the status
              // updates stop.
              activateProcessMonitoring();
            } else {
              stopUpdates();
            } // have-comm switch
          } // have-comm listener
        }, Key.HAVE_COMM, Key.IS_RUNNING);

      /** If we are not running then the output file should
       * not be reported as the current run to follow when
       * an output file is found.
       */
      runtimeState.registerInterest(new StateUpdateListener() {
          public void stateUpdated(final StateMap updates) {
            // A missing IS_RUNNING reads as false, so an output path left behind from a finished
            // run is always cleared.
            if (! updates.getBoolean(Key.IS_RUNNING)) {
              // We are not running so reset output file
              if (updates.isSet(Key.OUTPUT_PATH)) {
                // Setting OUTPUT_PATH to null triggers the first listener, which stops the output
                // updater.
                runtimeState.updateOne(Key.OUTPUT_PATH, null);
              }
            }
          }},
        Key.IS_RUNNING, Key.OUTPUT_PATH);

      createMenus();

      // pack content
      createPanels();

      addComponentListener(this);
      synchronized(OpenFrames) {
        OpenFrames.add(this);
      }
      addWindowListener(new WindowAdapter() {
      /** for safety, in case a configuration is &quot;closed&quot; via
              * operating system window management functions.
              */
      @Override
      public void windowClosing(WindowEvent event) {
        // Both the registries are cleaned up and their waiters notified, so WaitForNoMoreFrames
        // can return once the last window closes.
        synchronized (CONFIGURED) {
          CONFIGURED.remove(ConfigFrame.this.configuration);
          CONFIGURED.notifyAll();
        }
        synchronized (OpenFrames) {
          OpenFrames.remove(ConfigFrame.this);
          OpenFrames.notifyAll();
        }
      }
      });

      // setup properties on shutdown
      Runtime.getRuntime().addShutdownHook(new Thread("save_config_props") {
            @Override
            public void run() {
              SharedProperties.StoreProperties(configPropertiesFile,
                                               configProperties,
                                               "last values of configuration properties");
            }
          });

      // setup memory monitor
      MemoryMonitor.AddListener(this);
      // Zero lets the first low-memory warning through at once.
      low_memory_expires = 0;

      // init configuration
      setConfiguration(configuration, BHconfiguration); // saves dimensions too.

      // Set the icon for this frame with a place holder
      // icon.
      final URL image_url = ConfigFrame.class.getResource(IconImageFile);
      if (image_url != null) {
        final ImageIcon im_icon = new ImageIcon(image_url);
        setIconImage(im_icon.getImage());
        DebugLogger.Finest("Set icon image from " + IconImageFile);
      }
  } // constructor for main

  public void low_memory_warning(final long remaining,
                                 final long threshold,
                                 final boolean is_first) {
    final Date now = new Date();
    // Tone down advisories:
    if (now.getTime() > low_memory_expires) {
      // only every four minutes (when first crossed, too).
      low_memory_expires = now.getTime() + (4 * 60 * 1000);
      String message =
        "Low memory threshold of " + threshold +
        " crossed " + now + ".\n" +
        "There are now " + remaining +
        " bytes of free memory remaining.";
      final int tab_count = getModePanel().getPriorTabs().tab_count();
      if (tab_count > 0) {
        if (tab_count > 1) {
          message = message + "\nThere are " + tab_count + " open prior tabs.";
        } else {
          message = message + "\nThere is one open prior tab.";
        }
        message = message + "\nPlease close any unnecessary prior bot-profile" +
          " displays.";
      } // some prior tabs
      ErrorMsg.warning(this,
                       "Low Memory Condition",
                       message);
    } // advisory threshold not yet exceeded
    // Disable "open-prior" functionality:
    recentPriorsMenu.setEnabled(false);
    runtimeState.updateOne(Key.LOW_MEMORY, Boolean.TRUE);
  } // listener method

  /**
   * If we now have sufficient memory to re-enable
   * prior functions, do so.
   *
   * @param remaining
   *   the amount of memory that remains (in bytes).
   * @param threshold
   *   the amount of free memory, below which functions
   *   will be disabled.
   */
  public void low_memory_resolved(final long remaining,
                                  final long threshold) {
      recentPriorsMenu.setEnabled(true);
      runtimeState.updateOne(Key.LOW_MEMORY, Boolean.FALSE);
      DebugLogger.Finest("Low memory condition resolved, " +
                         "priors re-enabled, remaining=" + remaining);
  } // listener method

  /**
   * Build a basic menu.
   */
  private void createMenus() {
    final JMenuBar menuBar = new JMenuBar();

    fileMenu.setMnemonic(KeyEvent.VK_F);

    // preferences
    JMenuItem item =
      fileMenu.add(new AbstractAction("Preferences…") {
          private static final long serialVersionUID = 6426624053040467043L;

          public void actionPerformed(ActionEvent event) {
            prefsDialog.setVisible(true);
          }
        });
    item.setMnemonic(KeyEvent.VK_P);

    fileMenu.addSeparator();

    // add choose configuration
    item = fileMenu.add(new ChooseConfig("Choose Config…", this));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    item.setMnemonic(KeyEvent.VK_C);

    // create and fill recent-menu
    recentConfigsMenu.setMnemonic(KeyEvent.VK_R);
    buildRecent(recentConfigsMenu, recentConfigs, RecentActionType.CONFIG);
    recentConfigs.addListener(new RecentBufferListener() {
        public void update(RecentBuffer buffer) {
          buildRecent(recentConfigsMenu, buffer, RecentActionType.CONFIG);
        }
    });
    fileMenu.add(recentConfigsMenu);

    fileMenu.addSeparator();
    // The index is recorded after the recent-configs separator, so mode-specific items land
    // between it and Quit.
    fileMenuIndex = fileMenu.getItemCount();

    // add quit
    fileMenu.add(new Quit(new Integer(KeyEvent.VK_Q)));
    menuBar.add(fileMenu);

    // bothunter menu
    BHMenu.setMnemonic(KeyEvent.VK_B);
    BHMenu.add(runItem);
    runItem.setEnabled(false);
    menuBar.add(BHMenu);

    setJMenuBar(menuBar);

    // help menu
    final JMenu menu = getHelpMenu();

    // add about
    item = menu.add(new AbstractAction("About BotHunter") {
        private static final long serialVersionUID = 4107594322301471368L;

        public void actionPerformed(ActionEvent event) {
          aboutDialog.setVisible(true);
        }
    });
    item.setMnemonic(KeyEvent.VK_A);

    item = menu.add(new AbstractAction("Online Help") {
        private static final long serialVersionUID = -8902971102108204840L;

        public void actionPerformed(ActionEvent event) {
          openURLinBrowser(SharedProperties.GetProperty("online.help.URL"));
        }
    });
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    item.setMnemonic(KeyEvent.VK_O);

    item = menu.add(new AbstractAction("Malware Threat Center") {
        private static final long serialVersionUID = 6737997269279048300L;

        public void actionPerformed(ActionEvent event) {
          openURLinBrowser("http://mtc.sri.com");
        }
    });
    item.setMnemonic(KeyEvent.VK_M);
  }

  /**
   * Build panels from scratch
   */
  private void createPanels() {
    final JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.add(choosingPanel, BorderLayout.PAGE_START);

    final JPanel mainContent = new JPanel(new BorderLayout());
    mainContent.add(toolbarPanel, BorderLayout.PAGE_START);
    mainContent.add(modePanel, BorderLayout.CENTER);

    contentPane.add(mainContent, BorderLayout.CENTER);
    contentPane.add(alertPanel, BorderLayout.PAGE_END);
    contentPane.setPreferredSize(getDefaultSize());

    setContentPane(contentPane);
    pack();
  }

  /**
   * A simple access method to retrieve the choosing panel.
   * @return an instance of {@link ChoosingPanel}.
   */
  public ChoosingPanel getChoosingPanel() {
    return choosingPanel;
  }

  /**
   * @return an instance of {@link ToolbarPanel}.
   */
  public ToolbarPanel getToolbarPanel() {
    return toolbarPanel;
  }

  /**
   * @return an instance of {@link ModePanel}.
   */
  public ModePanel getModePanel() {
    return modePanel;
  }

  /**
   * Return a reference to the {@link AlertPanel}
   * (&quot;the drawer&quot;) for this configuration.
   * @return an instance of {@link AlertPanel}.
   */
  public AlertPanel getAlertPanel() {
    return alertPanel;
  }

  /**
   * Return a reference to the Runtime State
   * for this configuration.
   * @return an instance of {@link cta.bot_hunter.GUI.state.State}.
   */
  public cta.bot_hunter.GUI.state.State getRuntimeState() {
    return runtimeState;
  }

  /**
   * Centralized method defined for launching
   * a URL string in user-specified desktop browser
   */
  public static void openURLinBrowser(final String url) {
    if (browserLauncher == null) {
      ErrorMsg.display(null, "Browser Launching Problem",
                       "Cannot open given URL in browser as there was some"
                           + " problem during initialization");
    } else {
      final Runnable runner = new Runnable() {
            public void run() {
              browserLauncher.openURLinBrowser(url);
            }
          };
      // run() is called directly rather than on a new thread, so the launch happens on the
      // caller's thread.
      runner.run();
    } // browserLauncher
  } // openURLinBrowser

  /**
   * @param path
   *   a filesystem pathname
   * @return
   *   the name of the file in the <code>path</code>.
   */
  public static String getFilename(final String path) {
    String name = path;
    // The path is split on the platform separator only, so a "/" inside a Windows path is not
    // treated as a separator.
    final int lastFileSep = path.lastIndexOf(File.separatorChar);
    if (lastFileSep != -1) {
      name = path.substring(lastFileSep + 1);
    }
    return name;
  } // getFilename

  /**
   * @param path
   *   a filesystem pathname
   * @return
   *   the containing &quot;directory&quot; path for the filename
   *   found in the <code>path</code>.
   */
  public static String getParent(final String path) {
    String parent;
    final int lastFileSep = path.lastIndexOf(File.separatorChar);
    if (lastFileSep != -1) {
      parent = path.substring(0, lastFileSep);
    } else {
      // A bare name with no separator has an empty parent.
      parent = "";
    }
    return parent;
  } // getParent

  /**
   * @return the object that locks access to the
   * rendezvous point.
   */
  public Object getRendezvousPointLock() {
    return rendezvous_point_lock;
  } // getRendezvousPointLock

  /**
   * Start up a rendezvous point object,
   * if the BotHunter configuration names one.
   *
   * @return the rendezvous-point object,
   * if there is one, or null if there
   * isn't one.
   */
  public SignalerRendezvous getRendezvousPoint() {
    synchronized (rendezvous_point_lock) {
      // The point is created lazily and only once per properties load; configuration is prefixed
      // so a relative rendezvous_file resolves inside the configuration directory.
      if (rendezvous_point == null) {
        final String rp_name =
          BHproperties.getProperty("rendezvous_file");
        if (rp_name != null) {
          rendezvous_point = new SignalerRendezvous();
          // This relies on a configuration being set; with none, the path begins with "null".
          rendezvous_point.set_path(configuration +
                                    File.separator + rp_name);
          rendezvous_point.addStateChangeCallback(this);
          rendezvous_point.addResponseCallback(this);
        } // got remote control
      } // no rendezvous point yet
      return rendezvous_point;
    } // synchronized block
  } // getRendezvousPoint

  /**
   * Get the rendezvous-point-file modtime,
   * formatted as a <code>long</code> (ms
   * in &quot;epoch time&quot;).
   * @return 0 if no(t yet) found, the rendezvous
   * file modification time otherwise.
   */
  public long getRendezvousPointTime() {
    long ret_val = 0;
    final SignalerRendezvous srp = getRendezvousPoint();
    if (srp != null) {
      final File rp_file = srp.get_path();
      if (rp_file != null) {
        ret_val = rp_file.lastModified();
      } // got rp file
    } // got rp
    return ret_val;
  } // getRendezvousPointTime

  /**
   * Close and forget the rendezvous point, if any.
   */
  public void closeRendezvousPoint() {
    // The field is cleared under the lock, but callbacks are removed and the connection closed
    // outside it, so a callback that takes the lock cannot deadlock against the close.
    SignalerRendezvous to_close = null;
    synchronized (rendezvous_point_lock) {
      to_close = rendezvous_point;
      rendezvous_point = null;
    } // sync
    if (to_close != null) {
      to_close.deleteStateChangeCallback(this);
      to_close.deleteResponseCallback(this);
      to_close.close_connection();
    } // previously started one
  } // closeRendezvousPoint

  /**
   * Tells whether the current state-map value
   * for the key is the string &quot;true&quot;
   * (in any case).
   * @param state_key
   *   key into {@link #runtimeState}
   * @return
   *   <code>true</code> if the state-key value is &quot;true&quot; or
   *   &quot;TRUE&quot; or "True".
   */
  public boolean isTrueState(Key state_key) {
    return Boolean.parseBoolean(runtimeState.getCurrent(state_key));
  }

  /**
   * Implementation of callback for state-changes in
   * the {@link SignalerRendezvous} interactor.
   * When the rendezvous point moves to the
   * &quot;Published&quot; state, we connect
   * to the remote end.
   *
   * @param new_state
   * @param old_state
   * @param rendezvous_point
   */
  public void rendezvous_client_state_change(final String new_state,
                                             final String old_state,
                                             final SignalerRendezvous
                                             rendezvous_point) {
    DebugLogger.Finest("Rendezvous-point state change from " +
                       old_state + " to " + new_state);
    // Reference comparison with == works only if the rendezvous library passes interned literal
    // strings. Any state not matched here falls through to the debug branch.
    if (new_state == "NotPublished") {
      // Clears HAVE_COMM, IS_RUNNING and IS_RESERVED in one update. Listeners then see no
      // communication, so status updates stop and the output path is reset.
      runtimeState.updateMultiple(ClearActiveState);
    } else if (new_state == "Reserved") {
      // A remote reservation is only announced when no local run is already active.
      if (! isTrueState(Key.IS_RUNNING)) {
        alertPanel.display("BotHunter being remotely started");
        runtimeState.updateOne(Key.IS_RESERVED, Boolean.TRUE);
      }
    } else if (new_state == "Published") {
      final String result = rendezvous_point.connect();
      DebugLogger.Fine("Rendezvous-point connect result: " +
                       result);
    } else if (new_state == "Connected") {
      // IS_RUNNING is set before HAVE_COMM, so the HAVE_COMM listener starts monitoring for a
      // frame that is already marked as running.
      runtimeState.updateOne(Key.IS_RUNNING, Boolean.TRUE);
      runtimeState.updateOne(Key.HAVE_COMM, Boolean.TRUE);
    } else {
      DebugLogger.Fine("Rendezvous-point unknown state change: " +
                       new_state);
    } // state switch
  } // rendezvous_client_state_change

  /**
   * Implementation of callback for responses' arrivals in
   * the {@link SignalerRendezvous} interactor.
   *
   * @param response
   * @param source
   */
  public void signaler_response(final SignalerRendezvousResponse response,
                                final SignalerRendezvous source) {
    if (response != null) {
      final String[] content = response.getContent();
      // Only a single-element response equal to SHUTDOWN_STRING closes the connection; any other
      // content is ignored here.
      if (content != null &&
          content.length == 1 &&
          content[0].equals(SHUTDOWN_STRING)) {
        DebugLogger.Finer("Rendezvous-point close on shutdown: " +
                         source.get_client_state());
        source.close_connection();
      } // shutdown event
    } // got response
  } // signaler_response

  /**
   * @return
   *   the signaling-file name (fullpath) for
   *   the configuration in this {@link ConfigFrame}.
   */
  public String getSigfile() {
    // Flush state:
    if (configuration == null) {
      DebugLogger.Finest("getSigfile reset of HAVE_COMM");
      runtimeState.updateOne(Key.HAVE_COMM, null);
      return null;
    }

    final String signalDir =
      configuration + File.separator
      + SharedProperties.GetProperty("BH.config.dir");

   // look for sigfile
   final String[] signalFiles =
        new File(signalDir).list(new FilenameFilter() {
          public boolean accept(File file, String name) {
            return name.startsWith(".sigfile_");
          }
        });
    String sigFile = null;
    // list() returns null when signalDir does not exist or cannot be read, which would throw here.
    // When several files match, the first in list order wins, and that order is not specified.
    if (signalFiles.length > 0) {
      sigFile = signalDir + File.separator + signalFiles[0];
    }

    return sigFile;
  } // getSigFile

  /**
   * Used when issuing remote-update requests.
   *
   * @return
   *   the SOCKS proxy for the configuration (if any).
   */
  public SocksProxyEnabler remoteUpdateProxy() {
    SocksProxyEnabler ret_val = null;
    final String repository_style =
      getConfigProperty("repository_style");
    // A proxy is used only for the "proxy" and "proxyssl" styles, and only when both host and port
    // are set.
    if ((repository_style != null) &&
        (repository_style.equals("proxyssl") ||
            repository_style.equals("proxy"))) {
      final String host = getConfigProperty("socks_proxy_host");
      final String port = getConfigProperty("socks_proxy_port");
      if ((host != null) && (port != null)) {
        ret_val = new SocksProxyEnabler(host, port);
      } // got a host and port
    } // performing proxy when uploading
    return ret_val;
  } // remoteUpdateProxy

  /**
   * Used when issuing remote-update requests.
   *
   * @return
   *   the directory to ask for remote update, or
   *   <code>null</code> if all remote updates
   *   are explicitly forbidden.
   *
   */
  public String remoteUpdatePath() {
    String ret_val = null;
    final String remote_update_service =
      getConfigProperty("remote_update_service");
    final String repository_style =
      getConfigProperty("repository_style");
    // Both properties must be present, the service must be "automatic" or "manual", and the style
    // must not be "none"; otherwise null forbids remote updates.
    if ((remote_update_service != null) &&
        (repository_style != null) &&
        (remote_update_service.equals("automatic") ||
            remote_update_service.equals("manual")) &&
            (! repository_style.equals("none"))) {
      ret_val =
        getConfigProperty("remote_update_dir");
      if ((ret_val != null) &&
          ret_val.startsWith(UserHomePrefix)) {
        String user_home = System.getProperty("user.home");
        if (user_home == null) {
          user_home = "~";
        }
        final String new_val =
          user_home +
          ret_val.substring(UserHomePrefix.length());
        DebugLogger.Finest("User home symbol translated: " +
                           ret_val + " to " + new_val);
        ret_val = new_val;
      } // path starts with UserHomePrefix
    } // may do update on remote request
    return ret_val;
  } // remoteUpdate

  /**
   * Start (if configured)
   * an observer for the configured
   * MOTD, COUPON or UPDATE output files.
   */
  private void activateProcessMonitoring() {
    DebugLogger.Fine("activateProcessMonitoring");
    startUpdates();
    final String repository_style =
        getConfigProperty("repository_style");
    boolean hide_drawer = true;
    // The drawer stays visible only if at least one output kind has a path.
    if ((repository_style != null) &&
        (! repository_style.equals("none"))) {
      DebugLogger.Fine("Starting output watchers");
      alertPanel.drawerHeading(getConfigProperty("repository_host"),
                               repository_style,
                               getConfigProperty("repository_port"));
      alertPanel.drawerLabelVisible(true);
      for (Key key : OutputWatcherList) {
        if (getOutputPath(key) != null) {
          (new MessageObserver(this, key)).start();
          hide_drawer = false;
        }
      }
    }
    if (hide_drawer) {
      // Turn off output drawer, since we can't have any
      DebugLogger.Fine("Not configured for repository; hiding drawer.");
      alertPanel.drawerLabelVisible(false);
    }

    newOutputFileWatcher();
  } // activateProcessMonitoring

  /**
   * What <code>getProperty</code> does,
   * only for configuration-properties.
   */
  public String getConfigProperty(final String property_name) {
    return configProperties.getProperty(property_name);
  } // getConfigProperty

  /**
   * <code>configProperties</code> are used
   * for paths-to-output, &quot;directories&quot;
   * in the BotHunter configuration's sense.
   * We do the work of prepending the configuration
   * and substituting the repository host for
   * <code>%repository%</code>.
   * @param property_name property-key to examine
   * @return null if unset, or
   * the result of prepending configuration
   * name to the value in <code>configProperties</code>,
   * otherwise.
   */
  public String conditionOutputProperty(final String property_name) {
    String path = configProperties.getProperty(property_name);

    // An empty path means the same as unset
    if ((path != null) && path.equals("")) {
      path = null;
    }

    if (path != null) {
      final String host = configProperties.getProperty("repository_host");
      // conditional output
      if (host != null) {
        // Every occurrence of %repository% is replaced. replaceAll treats "$" or "\" in the host
        // as replacement syntax.
        path = configuration + File.separator
          + path.replaceAll("%repository%", host);
      } else {
        path =  configuration + File.separator + path;
      }
    }
    return path;
  } // conditionOutputProperty

  /**
   * Return the conditioned output path (if any)
   * per the configuration for the prefix's kind
   * of data. This abstracts the storage of output-
   * paths in the BotHunter configuration.
   *
   * @param what
   *   either &quot;update&quot;,
   *   &quot;motd&quot; or &quot;coupon&quot;.
   * @return
   *   null if not set (by configuration), or
   *   the &quot;conditioned&quot; path, if it's
   *   been set.
   */
  public String getOutputPath(final String what) {
    final String path_sym = what + "_path";
    final String want_sym = "want_" + what;
    String ret_val = null;
    final String wanted = getConfigProperty(want_sym);
    if ((wanted != null) &&
        (! wanted.equals("0"))) {
      ret_val = conditionOutputProperty(path_sym);
      if (ret_val == null) {
        DebugLogger.Fine("Unexpected configuration: " +
                         want_sym + "=" + wanted +
                         " but " + path_sym + " is undefined!");
      }
    } // wants what
    return ret_val;
  } // getOutputPath

  /**
   * Convenience method.
   * @param key the key for the kind of output
   * @return the path to that kind of output, or
   * null if this configuration doesn't publish
   * that kind of output; also null if there
   * is no configuration active.
   */
  public String getOutputPath(final Key key) {
    String ret_val = null;
    if (configuration != null) {
      // Keys other than the three output kinds give null.
      switch (key) {
        case MOTD: ret_val = getOutputPath("motd"); break;
        case COUPON: ret_val = getOutputPath("coupon"); break;
        case UPDATE: ret_val = getOutputPath("update"); break;
      } // switch output type
    } // configured
    return ret_val;
  } // getOutputPath

  /**
   * Convenience method
   * @param key the type of output in question
   * @return the <code>type</code> for OutputMonitor
   * for that kind of output, or null on error.
   */
  public String getOutputType(final Key key) {
    String ret_val = null;
    // Unlisted keys give null.
    switch (key) {
      case MOTD:
      case COUPON:
        ret_val = "text"; break;
      case UPDATE:
        ret_val = "properties"; break;
    } // key switch
    return ret_val;
  } // getOutputType

  /**
   * If there is already an {@link NewOutputFileWatcher},
   * reset its target output directory and pattern.
   * If there is no {@link NewOutputFileWatcher}, create
   * one. Then start it.
   */
  public void newOutputFileWatcher() {
    final String text_fn =
      configProperties.getProperty("output_text_fn");
    // output_text_fn is a must-have property, but when no configuration is loaded it is absent and
    // this call would fail on null.
    if (text_fn.equals("none")) {
      ErrorMsg.display(this, "Output File Disabled",
                       "The current BotHunter configuration does not generate\n" +
                       "a local ASCII log of the detected bot infestations.\n" +
                       "No bot profiles will be displayed until BotHunter is\n" +
                       "reconfigured to produce them."
                       );
    } else {
      // The %dt placeholder becomes ".*", so any timestamp matches; e.g. "bh_%dt.txt" becomes
      // "bh_.*.txt", where the dot is also a regex wildcard.
      final String acceptRegex = text_fn.replaceAll("%dt",".*");
      // Is it newer than the rendezvous_point? Backoff that a bit,
      // if there is one:
      long restricted_age = getRendezvousPointTime();
      // The rendezvous file's modtime is backed off by 30000 ms so output files written just
      // before it count too; e.g. a modtime of 1000000 gives 970000. A modtime of 30000 or less is
      // left as is, so it never goes negative, and the value of 0 when there is no rendezvous file
      // means no restriction from it.
      if (restricted_age > MinimumAgeFudgeTime) {
        restricted_age -= MinimumAgeFudgeTime;
      } // more than _fudge_time millisecond
      // The floor is the start time recorded by runPipe, so a live run started from this window
      // never picks up output files older than its own start.
      if (restricted_age < minimum_age) {
        restricted_age = minimum_age;
      }
      DebugLogger.Finest("newOutputFileWatcher restricted_age: " +
                         restricted_age);
      // Only creation is guarded by the lock. The reconfigure and start calls below run outside
      // it, on whichever watcher exists at that point.
      synchronized (of_watcher_lock) {
        if (of_watcher == null) {
          of_watcher =
            new NewOutputFileWatcher(configuration,
                                     acceptRegex, // FULL rex
                                     restricted_age,
                                     runtimeState);
        } // no watcher yet
      } // synchronized
      // A watcher that already exists is retargeted each time, since the configuration or age
      // floor may have changed since it was made.
      of_watcher.setConfigPattern(configuration, // new dir
                                  acceptRegex, // new rex
                                  restricted_age); // new age
      of_watcher.start();
    } // no text file configured
  } // newOutputFileWatcher

  /**
   * Stop a {@link NewOutputFileWatcher} if
   * it is in progress. Default state is
   * NOT started, but if {@link #newOutputFileWatcher}
   * has been already called then we can stop it.
   */
  public void stopNewOutputFileWatcher() {
    // This is a no-op until a watcher has been created.
    if (of_watcher != null) {
      of_watcher.stop();
    } // of_watcher has been allocated
  } // stopNewOutputFileWatcher

  /**
   * Convenience method for recovering
   * integers from a string. Returns
   * zero on error.
   */
  public static int GetIntValue(final String text) {
    return GetIntValue(text, 0);
  } // GetIntValue

  /**
   * Convenience method for recovering
   * integers from a string. Returns
   * supplied default on error.
   */
  public static int GetIntValue(final String text,
                                final int defaultValue) {
    int ret_val = defaultValue;
    // Service NullPointerException
    if (text != null) {
      // Its a string, if error the value is defaultValue
      try {
        // Surrounding whitespace or a decimal point makes the parse fail; the error is reported
        // and the default returned.
        ret_val = Integer.parseInt(text);
      } catch (final NumberFormatException nfe) {
        ErrorMsg.exception(null, nfe);
      } // NumberFormatException
    } // not null
    return ret_val;
  } // GetIntValue

  /**
   * @return true if the BotHunter configuration's
   * <code>input_source</code> is 1.
   */
  public boolean processRunsInput() {
    // A missing input_source gives 0, so live input is not assumed.
    return GetIntValue(BHproperties.getProperty("input_source")) == 1;
  } // processRunsInput

  /**
   * Configure from the given properties: title,
   * window bounds and input mode.
   */
  public void updateFromProperties(final Properties properties) {
    setTitle(properties.getProperty("title", ""));

    // restore window location and size
    if (properties.containsKey("config.frame.X") &&
        properties.containsKey("config.frame.Y")) {
      setLocation(
                  GetIntValue(properties.getProperty("config.frame.X")),
                  GetIntValue(properties.getProperty("config.frame.Y"))
      );
    }
    if (properties.containsKey("config.frame.width") &&
        properties.containsKey("config.frame.height")) {
      // The defaults 500 and 300 apply only when a stored value does not parse.
      setSize(GetIntValue(properties.getProperty("config.frame.width"), 500),
              GetIntValue(properties.getProperty("config.frame.height"), 300)
      );
    }

    // Stop the old rendezvous point (if any);
    // a new one may be made below.
    closeRendezvousPoint();

    // A missing or non-numeric input_source gives 0, which selects the empty mode.
    int input_mode = GetIntValue(properties.getProperty("input_source"));
    switch (input_mode) {
      case 1:
        // fall through
      case 2:
        for (final SwitchingPanel panel: switchingPanels) {
          panel.switchPipeMode();
        }
        // if there is no rendezvous point, then observe signal file
        if (getRendezvousPoint() == null) {
          (new SigfileObserver(this, configuration)).start();
        }
        break;
      case 3:
        for (final SwitchingPanel panel: switchingPanels) {
          panel.switchBatchMode();
        }
        break;
      default:
        for (final SwitchingPanel panel: switchingPanels) {
          panel.switchEmptyMode();
        }
    } // switch on input_mode

    updateMenus(input_mode, properties.getProperty("output_text_fn", ""));
  }

  /**
   * @return
   *   the {@link Persistence} object
   *   that manages loading and storing
   *   of components' states.
   */
  public Persistence getPersistence() {
    return persistence;
  }

  private void updateMenus(final int input_mode, final String output_text_fn)
  {
    JMenuItem item;
    switch (input_mode) {
      case 1:
        // fall through
      case 2:
        item = new JMenuItem(new OpenPrior("Open Prior Run…",
            this, output_text_fn));
        item.setMnemonic(KeyEvent.VK_O);
        // Live-mode items are inserted at the index saved in createMenus, just above Quit. Each
        // call inserts again and adds another listener, so a second call duplicates the items.
        fileMenu.add(item, fileMenuIndex);

        recentPriorsMenu.setMnemonic(KeyEvent.VK_T);
        recentPriors.addListener(new RecentBufferListener() {
          public void update(RecentBuffer buffer) {
            buildRecent(recentPriorsMenu, buffer, RecentActionType.PRIOR);
          }
        });
        fileMenu.add(recentPriorsMenu, fileMenuIndex + 1);
        fileMenu.insertSeparator(fileMenuIndex + 2);

        runItem.setAction(ActionLiveRun);
        SetMenuKey(runItem, KeyEvent.VK_R);

        item = BHMenu.add(ActionLiveShutdown);
        SetMenuKey(item, KeyEvent.VK_S);

        item = BHMenu.add(ActionLiveUpdateStatus);
        SetMenuKey(item, KeyEvent.VK_U);

        // Fetching stderr is offered only for mode 1, the program-pipe mode; mode 2 gets the other
        // live actions.
        if (input_mode == 1) {
          // items for program pipe method
          item = BHMenu.add(ActionLiveFetchStderr);
          SetMenuKey(item, KeyEvent.VK_E);
        }

        item = BHMenu.add(ActionLiveRemoteUpdate);
        SetMenuKey(item, KeyEvent.VK_P);
        break;
      case 3:
        final ChooseInput ci = new ChooseInput("Choose Input…",this);
        persistence.addPersistent(ci);
        item = new JMenuItem(ci);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        item.setMnemonic(KeyEvent.VK_I);

        recentInputsMenu.setMnemonic(KeyEvent.VK_T);
        recentInputs.addListener(new RecentBufferListener() {
          public void update(RecentBuffer buffer) {
            buildRecent(recentInputsMenu, buffer, RecentActionType.INPUT);
          }
        });
        // Batch mode gets Choose Input and Recent Inputs at the same saved position.
        fileMenu.add(item, fileMenuIndex);
        fileMenu.add(recentInputsMenu, fileMenuIndex + 1);
        fileMenu.insertSeparator(fileMenuIndex + 2);

        // A new RunBatch is made here rather than reusing ActionBatchRun.
        runItem.setAction(new RunBatch(this));
        runItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        runItem.setMnemonic(KeyEvent.VK_R);
        break;
    }
  }

  protected void SetMenuKey(JMenuItem item, int key) {
    item.setAccelerator(KeyStroke.getKeyStroke(key,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    item.setMnemonic(key);
  } // SetMenuKey

  /**
   * Start a new pipe runner for this configuration.
   */
  public void runPipe() {
    minimum_age = System.currentTimeMillis();
    new PipeRunner(this, configuration).start();
  }

  public void runBatch() {
    final String input = getChoosingPanel().getCurrentInput();
    final ProfileViewer profileViewer =
      getModePanel().getInputTabs().openTab(input);
    new BatchRunner(this, profileViewer,
                    configuration, input,
                    recentInputs).start();
  }

  /**
   * Examine the {@link ToolbarPanel} components, and update
   * the interval for sending MPS status signals. If there is a
   * delay-interval set and no {@link StatusSignal} task exists,
   * then create one; in either case use
   * <code>set_interval()</code> to adjust its sleep-period.
   * <p>
   * If the delay interval is turned off, then the
   * {@link StatusSignal} task is dropped.
   */
  public void changeUpdates() {
    final long interval =
      getToolbarPanel().computeUpdateInterval();
    synchronized (updateLock) {
      // A zero interval stops the task and drops it.
      if (interval == 0) {
        // stop
        if (updateStatusTask != null) {
          updateStatusTask.stop();
        }
        updateStatusTask = null;
        return;
      } // turned off
      if (updateStatusTask == null) {
        // start new StatusSignal
        updateStatusTask = new StatusSignal(this,
                                            true,
                                            false);
      } // no task yet
      updateStatusTask.set_interval(interval);
      // A task made anew while the engine is monitored starts at once (start() does nothing
      // while it runs).
      if (isTrueState(Key.HAVE_COMM) && isTrueState(Key.IS_RUNNING)) {
        updateStatusTask.start();
      }
    } // synchronized block
  } // changeUpdates

  /**
   * Set up the update interval and start
   * the status-update task, if there is one.
   */
  private void startUpdates() {
    // Runs first so the task exists, with its interval set, before it is started; with a zero
    // interval nothing is started.
    changeUpdates();
    synchronized (updateLock) {
      if (updateStatusTask != null) {
        updateStatusTask.start();
      } // started it
    } // synchronized block
  } // startUpdates

  /**
   * Stop the status-update task, if any.
   * Called when communication with BotHunter
   * is lost.
   */
  private void stopUpdates() {
    synchronized (updateLock) {
      if (updateStatusTask != null) {
        updateStatusTask.stop();
      } // started it
    } // synchronized block
  } // stopUpdates

  /**
   * If there is no <code>updateStatusTask</code>,
   * create and run one. Otherwise, tell
   * the thread to awaken ASAP.
   */
  public void immediateUpdate() {
    synchronized (updateLock) {
      if (updateStatusTask == null) {
        // Reentering updateLock here is legal because Java monitors are reentrant.
        startUpdates();
        // With refreshing turned off there is no task: one request is sent on its own.
        if (updateStatusTask == null) {
          new StatusSignal(this, true, false).start();
        }
      } else {
        // An existing task is woken early instead of a second one being created.
        updateStatusTask.wait_no_more();
      } // updateStatusTask is running
    } // synchronized block
  } // immediateUpdate

  /**
   * Gets the canonical path name for the <code>path</code>&quot;file&quot;;
   * emits <code>msgFirstPart+msg</code> in
   * {@link InvalidConfiguration} if
   * it is not possible to get a canonical path.
   */
  private static
  String getCanonicalPath(final File path,
                          final String msgFirstPart)
                          throws InvalidConfiguration {
    String cononicalPath = null;
    try {
      cononicalPath = path.getCanonicalPath();
    } catch (final IOException ioe) {
      DebugLogger.Finer("Attempting to get canonical path: ", ioe);
      throw new InvalidConfiguration(msgFirstPart +
                "Unable to get canonical path for \"" +
                path + "\".");
    } // IOException
    return cononicalPath;
  } // getCanonicalPath

  /**
   * The mechanics of of the validation process.
   * Prepend the <code>bad_message</code> to
   * complaints that one or more properties are missing.
   */
  private static void validateProperties(final Properties props,
                                         final String[] must_have,
                                         final String bad_message)
                                         throws InvalidConfiguration {
      for (final String prop: must_have) {
        final String value = props.getProperty(prop);
          if (value == null) {
            throw new InvalidConfiguration(bad_message +
                        "; Missing property: " + prop);
          } // missing property
        } // non-tested property-name loop
  } // validateProperties

  /**
   * This is the validation process for the two &quot;properties&quot;
   * files in any BotHunter configuration: the one
   * that says it is a BotHunter installation (installed.properties)
   * and the one that says how it is to be run in &quot;live&quot; mode.
   * <p>
   * The mechanics of locating the file, loading its contents
   * and then checking that the required properties are present
   * are the common work.
   * <p>
   * This is called by {@link #validateConfiguration(File)}
   * to do the work for each of the two sets
   * of properties to validate.
   *
   * @param configDir
   *   {@link File} handle for some directory.
   * @param prop_file
   *   name of a putative properties file.
   * @param msgFirstPart
   *   used in <code>prop_file</code> errors.
   * @param props
   *       {@link Properties} object to load properties into.
   * @param must_have
   *       required property names.
   */
  private static File validatePropertiesFile(final File configDir,
                                           final String prop_file,
                                           final String msgFirstPart,
                                           final Properties props,
                                           final String[] must_have)
                                           throws InvalidConfiguration
  {
    final File prop_check =
      new File(getCanonicalPath(configDir, msgFirstPart) +
               File.separator + prop_file);
    final String bad_message =
      msgFirstPart + "Invalid properties file: \"" + prop_file + "\"";
    // Existence, readability and non-zero length are checked in order so the message names the
    // first problem found.
    if (! prop_check.exists()) {
      throw new InvalidConfiguration(bad_message + "; Not found.");
    } else if (! prop_check.canRead()) {
      throw new InvalidConfiguration(bad_message + "; Not readable.");
    } else if (prop_check.length() <= 0) {
      throw new InvalidConfiguration(bad_message + "; Is zero length.");
    }
    FileInputStream in_stream = null;
    try {
      in_stream = new FileInputStream(prop_check);
      props.load(in_stream);
    } catch (final Throwable t) {
      try {
        if (in_stream != null) {
          in_stream.close();
        }
      } catch (final Throwable c) {} // ignore
      throw new InvalidConfiguration(bad_message + "; Unable to load properties",
          t);
    }
    // Closed here on success; the catch above closes it when loading throws.
    try {
      if (in_stream != null) {
        in_stream.close();
      } // valid non-null ptr
    } catch (final Throwable t) {} // ignore

    // A null list skips the required-key check.
    if (must_have != null) {
      validateProperties(props, must_have, bad_message);
    } // caller supplied must-have properties list
    return prop_check;
  } // validatePropertiesFile

  /**
   * Checks [1] that <code>configDir</code> is a directory
   * (representing a BotHunter configuration), [2] that the
   * <code>configDir</code> has a readable file named
   * <code>installed.properties</code> (a &quot;properties&quot;
   * format text file), and [3] that it
   * contains these symbol-settings:
   * <ol>
   *   <li>Installation_type => CTA_BotHunter</li>
   *       <li>Installed_ivdate</li>
   *       <li>Installed_version</li>
   *       <li>Installed_ivtimestamp</li>
   * </ol>
   * and [4] that the <code>configDir</code> has a readable file named by
   * <code>BH.config.dir/BH.config.file</code> (again, a &quot;properties&quot;
   * format text file), and [5] that it contains
   * these symbol settings:
   * <ol>
   *   <li>input_source</li>
   *   <li>repository_host</li>
   *   <li>repository_port</li>
   *   <li>repository_style</li>
   *    <li>output_text_fn</li>
   * </ol>
   * and [6] that the input mode is supported by the GUI.
   * If all of these hold, then the canonical path of the
   * BotHunter configuration file will be returned.
   *
   * @param configDir
   *   the {@link File} for the putative configuration.
   * @return
   *   the canonical path of the BotHunter configuration file,
   *   as returned by the {@link File#getCanonicalPath()} call.
   * @throws InvalidConfiguration
   *   to say why the <code>configDir</code> doesn't command
   *   a valid BotHunter configuration.
   */
  private static String validateConfiguration(final File configDir)
                                              throws InvalidConfiguration
  {
    return validateConfiguration(configDir,
                                 new Properties(),
                                 new Properties());
  }
  private static String validateConfiguration(final File configDir,
                                              final Properties installed_props,
                                              final Properties config_props)
                                              throws InvalidConfiguration
  {
    final String msgFirstPart =
      "Invalid configuration directory \"" + configDir + "\":\n   ";
    if (! configDir.isDirectory()) {
      throw new InvalidConfiguration(msgFirstPart +
                                     "Not a directory.");
    }
    validatePropertiesFile(configDir,
                           "installed.properties",
                           msgFirstPart,
                           installed_props,
                           InstalledPropertiesMustHaveList);

    // The installation type must be CTA_BotHunter.
    final String install_type =
      installed_props.getProperty("Installation_type");
    // install_type cannot be null here, because the must-have check has already passed.
    if (! install_type.equals("CTA_BotHunter")) {
      throw new InvalidConfiguration("installed.properties: Installation_type" +
                                     " is not \"CTA_BotHunter\".");
    }

    String CTA_configPath =
      SharedProperties.GetProperty("BH.config.dir") + File.separator +
      SharedProperties.GetProperty("BH.config.file");

    final File CTA_config =
      validatePropertiesFile(configDir,
                             CTA_configPath,
                             msgFirstPart,
                             config_props,
                             ConfigPropertiesMustHaveList);
    final int input_mode = GetIntValue(config_props.getProperty("input_source"));

    // Modes 1 to 3 are accepted; mode 4 and anything else are refused with a message.
    switch (input_mode) {
      case 1:
        // fall through
      case 2:
      case 3:
        // These modes are supported.
        return getCanonicalPath(CTA_config, msgFirstPart);
      case 4:
        throw new InvalidConfiguration("Pipe-stream mode not supported by GUI.");
      default:
        throw new InvalidConfiguration("Unknown BotHunter input mode: " + input_mode);
    } // switch on input_source
  } // validateConfiguration

  /**
   * Open a new configuration.
   * @throws Exception if configuration is then invalid.
   */
  public void openConfiguration(final String configuration)
      throws Exception
  {
    final String BHconfiguration = validateConfiguration(new File(configuration));
    // so its a known good configuration for reopening
    recentConfigs.add(configuration);
    // A frame with no configuration takes on the first one itself. So does a null argument,
    // although validation above has already used it by then.
    if (this.configuration == null || configuration == null) {
      // first configuration for this frame
      setConfiguration(configuration, BHconfiguration);
    } else if (CONFIGURED.containsKey(configuration)) {
      // configured elsewhere
      CONFIGURED.get(configuration).toFront();
    } else {
      // create another window
      final ConfigFrame frame = new ConfigFrame(configuration, BHconfiguration);
      frame.setVisible(true);
    }
  } // openConfiguration

  /**
   * Setup this window as a method of interacting
   * with the files underneath the given configuration
   * directory.
   */
  private void setConfiguration(String configuration, String BHconfiguration) {
    // The old key is dropped before the new one is stored. Removing a null key is harmless on a
    // HashMap, which is what happens on the first call from the constructor.
    CONFIGURED.remove(this.configuration);
    if (configuration != null) {
      // On a platform whose separator is a backslash, the separator is doubled so it can be used
      // as a regex literal; a forward slash passes through unchanged.
      String separatorForRegex = File.separator.replaceAll("\\\\", "\\\\\\\\");
      // Trailing separators are stripped, so "/a/b/" and "/a/b//" both become "/a/b" and map to
      // the same CONFIGURED entry and the same fingerprint file. A path made only of separators
      // becomes the empty string.
      configuration =
          configuration.replaceAll(separatorForRegex + "+$", "");
    }
    this.configuration = configuration;
    runtimeState.updateOne(Key.CONFIGURATION, configuration);

    if (configuration != null) {
      CONFIGURED.put(configuration, this);

      // Save key, value pairs in configProperties so they can be
      // restored the next time using the same configuration directory.
      final String fingerprint =
        Fingerprint.compute(configuration, FINGERPRINT_LENGTH);
      configPropertiesFile = new File(SharedProperties.propertiesDir,
                                      fingerprint + ".properties");
      SharedProperties.LoadProperties(configPropertiesFile, configProperties, this);
      // These properties are set after loading, so the stored file never overrides the current
      // path or title.
      configProperties.setProperty("configuration", configuration);

      // title
      configProperties.setProperty("title", "BotHunter: " + getFilename(configuration));
      if (BHconfiguration != null && !BHconfiguration.equals("")) {
        BHproperties.clear();
        SharedProperties.LoadProperties(BHconfiguration, BHproperties, this);
        // Copy the known BotHunter properties into the configuration properties
        for (final String prop_name: ConfigPropertiesMustHaveList) {
          configProperties.put(prop_name, BHproperties.getProperty(prop_name, ""));
        }
        for (final String prop_name: ConfigPropertiesMayHaveList) {
          configProperties.put(prop_name, BHproperties.getProperty(prop_name, ""));
        }
      } // BotHunter configuration is not null or empty path
    } else {
      configPropertiesFile = null;
      configProperties.remove("configuration");
    }
    // This runs last so that the persistent panels and recent buffers read the fully prepared
    // properties.
    persistence.update(configProperties);
  }

  /**
   * Opens prior for this configuration and file named in the String <code>fn</code>
   * @param fn a String containing the file name of the prior
   *           for this configuration
   */
  public void openPriorRun(final String fn) {
    getModePanel().getPriorTabs().openTab(fn, recentPriors);
  }

  @Override
  public int getDefaultWidth() {
    return SharedProperties.GetIntProperty("frame.width", GetDefaultWidth(500, 1200));
  }

  @Override
  public int getDefaultHeight() {
    return SharedProperties.GetIntProperty("frame.height", GetDefaultHeight(400, 800));
  }

  // These methods record the frame's size and location
  // in the configuration properties whenever it is
  // resized or moved.
  public void componentResized(ComponentEvent e) {
    final Component c = e.getComponent();
    if (c != null) {
      configProperties.setProperty("config.frame.width", c.getSize().width+"");
      configProperties.setProperty("config.frame.height", c.getSize().height+"");
    }
  }

  public void componentMoved(ComponentEvent e) {
    final Component c = e.getComponent();
    if (c != null) {
      configProperties.setProperty("config.frame.X", c.getLocation().x+"");
      configProperties.setProperty("config.frame.Y", c.getLocation().y+"");
    }
  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }

  private void buildRecent(JMenu menu,
                           final RecentBuffer buffer,
                           RecentActionType recentActionType)
  {
    // Use a natural order to add to menu
    final String[] recent = buffer.getReversed();

    // Start from scratch in forming menu options
    menu.removeAll();

    for (final String name : recent) {
      menu.add(createRecentAction(name, recentActionType));
    }

    // Clear stored names
    if (recent.length > 0) {
      menu.addSeparator();
      menu.add(new AbstractAction("Clear") {
        private static final long serialVersionUID =
          -4031097078339003191L;
        public void actionPerformed(ActionEvent event) {
          buffer.clear();
        }});
    } // recent not empty
  }

  private Action createRecentAction(final String parameter,
      RecentActionType recentActionType) {
    switch(recentActionType) {
    case CONFIG:
      return
        new AbstractAction(parameter) {
          private static final long serialVersionUID = -8292845584397047955L;

          public void actionPerformed(ActionEvent event) {
            try {
              openConfiguration(parameter);
            } catch (final Exception e) {
              ErrorMsg.exception(ConfigFrame.this, e);
            }
          } // actionPerformed
        }; // AbstracAction for Config
    case INPUT:
      return
        new AbstractAction(parameter) {
          private static final long serialVersionUID =  6987245125874221641L;

          public void actionPerformed(ActionEvent event) {
            try {
              getRuntimeState().updateOne(Key.INPUT_PATH, parameter);
            } catch (final Exception e) {
              ErrorMsg.exception(ConfigFrame.this, e);
            }
          } // actionPerformed
        }; // AbstractAction for Input
    case PRIOR:
      return
        new AbstractAction(parameter) {
          private static final long serialVersionUID =  4567582223768191297L;

          public void actionPerformed(ActionEvent event) {
            try {
              openPriorRun(parameter);
            } catch (final Exception e) {
              ErrorMsg.exception(ConfigFrame.this, e);
            }
          } // actionPerformed
        }; // AbstractAction for Prior
    default:
      return null;
    }
  }

  enum RecentActionType { CONFIG, INPUT, PRIOR }

  /**
   * Only the main method should invoke this, and only after it is sure that
   * some number of windows are expected to open.
   * <p>
   * This &quot;blocks&quot; a <b>non-GUI </b> thread until all of the open
   * {@link ConfigFrame} frames have been closed.
   */
  public static void WaitForNoMoreFrames() {
    int num_frames = 0;
    // The loop waits in slices of 1800000 ms (30 minutes) and re-checks the count after each wake,
    // so a missed notify delays the exit by at most one slice.
    while (true) {
      synchronized (OpenFrames) {
        num_frames = OpenFrames.size();
        if (num_frames <= 0) {
          break;
        }
        DebugLogger.Finest("WaitForNoMoreFrames, frame count: " + num_frames);
        try {
          OpenFrames.wait(30 * 60 * 1000);
        } catch (final Throwable ignored) {}
      } // synchronized on OpenFrames
    } // loop until we've got no more frames
    DebugLogger.Finest("WaitForNoMoreFrames exiting loop.");
  } // WaitForNoMoreFrames

  /**
   * The main method here is used to start one or more GUI
   * frames, one per configuration given on the command line,
   * or an initial (empty-configuration) frame if none of them
   * could be opened. It refuses to run in environments that
   * cannot support the displays involved (old Java versions,
   * headless mode), and waits until the last
   * {@link ConfigFrame} is closed.
   *
   * @param args
   *        identifies 0 or more putative BotHunter
   *        configuration directories.
   */
  public static void main(String[] args) {
    // do not support version before 1.5
    String version = System.getProperty("java.specification.version");
    // This is a plain string comparison: "1.5" through "1.8" pass, but a value like "10" sorts
    // before "1.5" and would be refused.
    if (version.compareTo("1.5") < 0) {
      System.err.println("BotHunter GUI requires java specification version"
          + " 1.5 or higher (found " + version + ") -- exiting.");
      System.err.println("                  java.version: "
          + System.getProperty("java.version"));
      System.err.println("               java.vm.version: "
          + System.getProperty("java.vm.version"));
      System.err.println(" java.vm.specification.version: "
          + System.getProperty("java.vm.specification.version"));
      System.err.flush();
      System.exit(1);
    } // java.specification.version too early

    // check for headless mode
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println("Headless mode not supported by BotHunter GUI"
          + " -- exiting.");
      System.err.flush();
      System.exit(2);
    } // not GUI-capable here.

    boolean open_empty_frame = true;
    // A single good argument is enough to skip the empty frame; bad arguments are reported one by
    // one.
    for (int i=0; i < args.length; i++) {
      try {
        OpenConfigFrame(args[i]);
        open_empty_frame = false;
      } catch (final Throwable t) {
        ErrorMsg.exception(null, t);
      } // exception
    } // loop over command-line arguments in <args>
    if (open_empty_frame) {
      try {
        OpenConfigFrame(null, null);
        open_empty_frame = false;
      } catch (final Throwable t) {
        ErrorMsg.exception(null, t);
      } // exception
    } // no configuration frame to display

    // give the frames some time before waiting on them
    try {
      // The 30-second pause gives the windows time to open before the frame count is checked.
      Thread.sleep(30 * 1000);
    } catch (final java.lang.Throwable ignored) {}

    // When even the empty frame failed, main returns without waiting.
    if (! open_empty_frame) {
      WaitForNoMoreFrames();
    }
  } // main

  /**
   * <code>OpenConfigFrame</code> validates the configuration
   * directory named by <code>config</code>, retrieves its
   * canonical path, and passes both to
   * {@link #OpenConfigFrame(String, String)}.
   * We also save the parent of the
   * <code>config</code> in the {@link SharedProperties}
   * as <code>last.directory</code>.
   *
   * @param config
   *        The BotHunter configuration directory, as a
   *        (relative or absolute) path string.
   * @throws Exception for configuration file/directory-structure errors.
   */
  public static void OpenConfigFrame(final String config) throws Exception {
      final File config_f = new File(config);
      final String BHconfig = validateConfiguration(config_f);
      final String FPconfig = config_f.getCanonicalPath();
      String config_p = config_f.getParent();
      // A bare name has no parent, so the working directory and then "." are used as fallbacks.
      if (config_p == null) {
        config_p = System.getProperty("user.dir");
      }
      if (config_p == null) {
        config_p = ".";
      }
      SharedProperties.getInstance().setProperty("last.directory", config_p);
      OpenConfigFrame(FPconfig, BHconfig);
  } // OpenConfigFrame

  /**
   * <code>OpenConfigFrame</code> puts up another
   * {@link ConfigFrame} for the <b>given</b> configuration
   * directory and BotHunter configuration file, on the
   * event dispatch thread.
   */
  public static void OpenConfigFrame(final String config, final String BHconfig)
      throws Exception {
    DebugLogger.Finer("Starting GUI with configuration "+
                      config);

    // invokeAndWait must not be called from the event thread. This path is for main, whereas
    // openConfiguration builds its frames directly.
    SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            final ConfigFrame frame = new ConfigFrame(config, BHconfig);
            frame.setVisible(true);
          } // run
    });
  } //OpenConfigFrame
} // ConfigFrame
