/*
 * Holds the state shared by every kind of runtime connection: an id, the owning service and
 * activity, the exceptions raised while running, and the settings the runtime announces in its
 * meta string. The constructor creates the cache folders for this id and registers the connection
 * with the ConnectivityService. parseVMMeta then fills in the encoding, versions, compression,
 * file transfer flag, proc ID and rendering, and picks a rendering from a user preference when the
 * runtime leaves it undefined. Closing goes through close, which finishes the attached activity if
 * there is one, or through onClosed, which marks the connection closed and then tells the service
 * and the registered listener. Subclasses supply the transport through the abstract write, URI and
 * lifecycle methods, and builders wire in listeners and parent connections before start.
 */
package com.torberex.gma.vm.connection;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.IRuntimeStatusListener;
import com.torberex.gma.client.Parser;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.ssl.AllowedCertificate;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.DebugHelper;
import com.torberex.gma.core.helpers.StringHelper;
import com.torberex.gma.monitor.ConnectivityService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class of a connection with a Genero runtime (DVM). It parses the meta
 * information sent by the runtime, keeps track of the raised exceptions and
 * notifies listeners when the connection gets closed.<br/>
 * <br/>
 * This is an abstract class whose concrete implementations define the way
 * incoming and outgoing data are processed.
 */
public abstract class AbstractDvmConnection implements IRuntimeStatusListener
{
    /**
     * The encoding used in particular by the method
     * {@code buildApplicationIdString}.
     */
    private static final String UTF_8_ENCODING = "UTF-8";
    /**
     * Random values created once when the class loads, so they are the same for every connection
     * in the process; FRONT_END_ID2 is mixed into the hash built by buildApplicationIdString.
     */
    public static final String FRONT_END_ID1 = UUID.randomUUID().toString();
    public static final String FRONT_END_ID2 = UUID.randomUUID().toString();

    /**
     * Captures the leading major.minor digits of a runtime version; the caret anchors it at the
     * start, so '3.20.05' yields '3.20' while 'v3.20' gives no match.
     */
    private static final Pattern NUMERIC_RUNTIME_VERSION_PATTERN_ = Pattern.compile("(^\\d+\\.\\d+)");

    /**
     * Callback that onClosed runs after the service has been told the connection closed.
     */
    public interface OnConnectionStateChanged
    {
        void onConnectionClosed(AbstractDvmConnection dvmConnection);
    }

    public enum Type
    {
        EMBEDDED,
        REMOTE,
        HTTP,
        UNKNOWN
    }

    private ConnectivityService mConnectivityService;
    private AbstractClientActivity mActivity;
    private long mId;
    /**
     * Exceptions collected by addRaisedException in the order they were raised, later joined by
     * getFormattedRaisedExceptions.
     */
    private List<Exception> mRaisedExceptions;
    private OnConnectionStateChanged mOnConnectionStateChanged;
    private boolean mIsClosed;
    private Rendering mRendering;
    /**
     * Until parseVMMeta sees the matching attributes, these fields keep the constructor defaults:
     * the platform default charset, -1 for both versions, 'UNKNOWN' for the version and
     * compression strings, 0.0 for the numeric version and false for both flags.
     */
    private Charset mEncoding;
    private int mProtocolVersion;
    private int mInterfaceVersion;
    private String mRuntimeVersion;
    private String mCompression;
    private boolean mEncapsulation;
    private boolean mFileTransfer;
    private double mRuntimeNumericVersion;
    private String mProcId;
    private String mVMMeta;
    private AbstractDvmConnection mParentDvmConnection;
    private ArrayList<AllowedCertificate> mAllowedCertificates = new ArrayList<>();

    /**
     * The defaults are assigned first so they are already set when the service is notified at the
     * end. That notification passes this before any subclass constructor body has run, so subclass
     * fields are still unset at that point.
     */
    public AbstractDvmConnection(ConnectivityService connectivityService, long id)
    {
        mRaisedExceptions = new ArrayList<>();
        mIsClosed = false;
        mRendering = new Rendering(Rendering.Type.UNDEFINED);
        mEncoding = Charset.defaultCharset();
        mProtocolVersion = -1;
        mInterfaceVersion = -1;
        mRuntimeVersion = "UNKNOWN";
        mCompression = "UNKNOWN";
        mRuntimeNumericVersion = 0.0;
        mEncapsulation = false;
        mFileTransfer = false;

        Log.v("public AbstractDvmConnection(service='", connectivityService, "', id='", id, "')");

        mConnectivityService = connectivityService;
        mId = id;

        // Both folder calls take the connection id, so mId must be assigned above before they run.
        Path.createApplicationCacheFolders(mConnectivityService, mId);
        Path.createURCacheFolders(mConnectivityService, mId);

        Log.i("New ", getClass().getSimpleName(), "(id=", mId, ")");

        connectivityService.onStartingDvmConnection(this);
    }

    public void setActivity(AbstractClientActivity activity)
    {
        Log.v("public void setActivity(activity='", activity, "')");

        mActivity = activity;
    }

    public AbstractClientActivity getActivity()
    {
        return mActivity;
    }

    void setParentDvmConnection(AbstractDvmConnection parentDvmConnection)
    {
        Log.v("public void setParentDvmConnection(parentDvmConnection='", parentDvmConnection, "')");

        mParentDvmConnection = parentDvmConnection;
    }

    public AbstractDvmConnection getParentDvmConnection()
    {
        return mParentDvmConnection;
    }

    public void setOnConnectionStateChanged(OnConnectionStateChanged onConnectionStateChanged)
    {
        Log.v("public void setOnConnectionStateChanged(onConnectionStateChanged='", onConnectionStateChanged, "')");

        mOnConnectionStateChanged = onConnectionStateChanged;
    }

    public long getId()
    {
        return mId;
    }

    public ConnectivityService getConnectivityService()
    {
        return mConnectivityService;
    }

    /**
     * Returns the live list itself, so callers see later additions and can also change it.
     */
    public List<Exception> getRaisedExceptions()
    {
        return mRaisedExceptions;
    }

    public boolean raisedExceptions()
    {
        Log.v("public boolean raisedExceptions()");

        return mRaisedExceptions.size() > 0;
    }

    /**
     * Maps the exception type to a localized prefix, then appends ' - ' and the message; a null
     * message appends the text null. FileNotFoundException is tested before IOException because it
     * is a subclass and would otherwise get the generic I/O text. Charset.forName in parseVMMeta
     * can throw UnsupportedCharsetException for an unknown encoding, and parseVMMeta throws
     * UnsupportedOperationException for an unknown rendering.
     */
    public String formatException(Exception exception)
    {
        Log.v("public String formatException(exception='", exception, "')");

        StringBuilder report = new StringBuilder();

        if (exception instanceof FileNotFoundException)
        {
            report.append(getConnectivityService().getString(R.string.connection_application_not_found));
        }
        else if (exception instanceof IOException)
        {
            report.append(getConnectivityService().getString(R.string.connection_io_error));
        }
        else if (exception instanceof UnsupportedCharsetException)
        {
            report.append(getConnectivityService().getString(R.string.connection_unsupported_encoding));
        }
        else if (exception instanceof UnsupportedOperationException)
        {
            report.append(getConnectivityService().getString(R.string.connection_unknown_protocol));
        }
        else
        {
            report.append(getConnectivityService().getString(R.string.unknown_error));
        }

        return report.append(" - ").append(exception.getMessage()).toString();
    }

    /**
     * Joins the formatted exceptions with '; ', so two exceptions A and B give 'textA; textB', and
     * an empty list gives an empty string. The separator test compares references with the last
     * element, so a separator follows every entry that is not that same object.
     */
    public String getFormattedRaisedExceptions()
    {
        StringBuilder builder = new StringBuilder();

        for (Exception exception : mRaisedExceptions)
        {
            builder.append(formatException(exception));

            // Separate the formatted exceptions from each other
            if (mRaisedExceptions.size() > 1 && exception != mRaisedExceptions.get(mRaisedExceptions.size() - 1))
            {
                builder.append("; ");
            }
        }

        return builder.toString();
    }

    public void addRaisedException(Exception exception)
    {
        Log.v("public void addRaisedException(exception='", exception, "')");

        mRaisedExceptions.add(exception);
    }

    /**
     * Unlike close, this ignores any attached activity and runs onClosed at once.
     */
    public void closeConnection()
    {
        Log.v("public void closeConnection()");

        onClosed();
    }

    /**
     * Finish the attached activity if any, otherwise directly mark the
     * connection as closed.
     */
    public void close()
    {
        Log.v("public void close()");
        Log.d("Close application ID=", getId());

        Activity activity = getActivity();

        // With an activity attached, this branch only calls finish and does not call onClosed
        // itself.
        if (activity != null)
        {
            activity.finish();
        }
        else
        {
            onClosed();
        }
    }

    /**
     * The closed flag is set before any notification, so the service and the listener both see
     * isClosed as true. The listener is copied into a local first so that a concurrent
     * setOnConnectionStateChanged(null) between the null test and the call cannot make the call
     * fail.
     */
    public void onClosed()
    {
        Log.v("public void onClosed()");
        Log.d("onClosed");

        mIsClosed = true;

        getConnectivityService().onDvmConnectionClosed(this);

        Log.i(StringHelper.capitalize(getType().toString()), " connection closed (id=", mId, ")");

        OnConnectionStateChanged onConnectionStateChanged = mOnConnectionStateChanged;

        if (onConnectionStateChanged != null)
        {
            onConnectionStateChanged.onConnectionClosed(this);
        }
    }

    /**
     * Create an MD5 representation of the proc_ID given to this function.
     *
     * @param procId the application ID.
     * @return a hash in a string format, or an empty string if an error occurred.
     */
    static String buildApplicationIdString(String procId)
    {
        Log.v("protected String buildApplicationIdString(procId='", procId, "')");

        // Stays empty if either exception below is caught, and callers then receive it instead of
        // a hash.
        String hash = "";

        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Hashes the text {procId}-{FRONT_END_ID2}, so the same procId gives a different hash
            // once FRONT_END_ID2 is regenerated by a new class load.
            byte[] md5Bytes = messageDigest.digest(String.format("{%s}-{%s}", procId, FRONT_END_ID2).getBytes(getEncoding()));

            // Lays the 16 digest bytes out as a braced GUID-style string of 8-4-4-4-12 hex digits;
            // Formatter prints each byte as two hex digits and treats negative bytes as unsigned.
            hash = String.format("{%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x}", md5Bytes[0],
                    md5Bytes[1], md5Bytes[2], md5Bytes[3], md5Bytes[4], md5Bytes[5], md5Bytes[6], md5Bytes[7],
                    md5Bytes[8], md5Bytes[9], md5Bytes[10], md5Bytes[11], md5Bytes[12], md5Bytes[13], md5Bytes[14],
                    md5Bytes[15]);
        }
        catch (NoSuchAlgorithmException exception)
        {
            Log.e("[VM][CONNECTION] MD5 algorithm unavailable", exception);
        }
        catch (UnsupportedEncodingException exception)
        {
            Log.e("[VM][CONNECTION] US-ASCII encoding unavailable", exception);
        }

        return hash;
    }

    /**
     * Get a string representation (XX:XX:XX:XX:XX:XX) of the hardware address
     * associated with the given IP address.
     *
     * @param address the IP address (v4 or v6).
     * @return the MAC address or an empty string if it isn't available.
     */
    static String buildHardwareAddressString(InetAddress address)
    {
        Log.v("protected String buildHardwareAddressString(inetAddress='", address, "')");

        String hardwareAddress = "";

        try
        {
            // Finds the interface bound to the address and formats the first six bytes of its
            // hardware address; when the interface reports a null hardware address, the result
            // stays empty.
            NetworkInterface network = NetworkInterface.getByInetAddress(address);
            byte[] wifiAddress = network.getHardwareAddress();

            if (wifiAddress != null)
            {
                hardwareAddress = String.format("%02x:%02x:%02x:%02x:%02x:%02x", wifiAddress[0], wifiAddress[1],
                        wifiAddress[2], wifiAddress[3], wifiAddress[4], wifiAddress[5]);

            }
        }
        catch (SocketException exception)
        {
            Log.e("[VM][CONNECTION] Unable to find local hardware address", exception);
        }

        return hardwareAddress;
    }

    OnConnectionStateChanged getConnectionStateChanged()
    {
        return mOnConnectionStateChanged;
    }

    /**
     * @return the certificates allowed for this dvmConnection.
     */
    public ArrayList<AllowedCertificate> getAllowedCertificates()
    {
        return mAllowedCertificates;
    }

    /**
     * Set the certificates allowed for this dvmConnection.
     * The certificates are accessible via {@link AbstractDvmConnection#getAllowedCertificates()}.
     *
     * @param allowedCertificates the allowed certificates
     */
    void setAllowedCertificates(ArrayList<AllowedCertificate> allowedCertificates)
    {
        Log.v("public void setAllowedCertificates(allowedCertificates='", allowedCertificates, "')");

        // Stores the given list object itself, so later changes to the caller's list show through
        // getAllowedCertificates.
        this.mAllowedCertificates = allowedCertificates;
    }

    /**
     * Helper function that output to the debug log the important information
     * about user's current APK
     */
    void printPackageInformations()
    {
        Log.v("public void printPackageInformations()");

        List<String> packageInfoList = DebugHelper.getPackageInformations(getConnectivityService());

        Log.d("[VM][CONNECTION] Package informations:");

        for (String value : packageInfoList)
        {
            Log.d("[VM][CONNECTION] ", value);
        }
    }

    public boolean isClosed()
    {
        return mIsClosed;
    }

    public void setIsClosed(boolean closed)
    {
        Log.v("public void setIsClosed(isClosed='", closed, "')");

        mIsClosed = closed;
    }

    /**
     * Decided by instanceof against the three known subclasses; any other subclass reports
     * UNKNOWN, which onClosed then uses as its log label.
     */
    public Type getType()
    {
        if (this instanceof EmbeddedDvmConnection)
        {
            return Type.EMBEDDED;
        }
        else if (this instanceof RemoteDvmConnection)
        {
            return Type.REMOTE;
        }
        else if (this instanceof HttpDvmConnection)
        {
            return Type.HTTP;
        }
        else
        {
            return Type.UNKNOWN;
        }
    }

    /**
     * Always returns 'UTF-8', the charset buildApplicationIdString uses to encode the text it
     * hashes.
     */
    @SuppressWarnings("SameReturnValue")
    public static String getEncoding()
    {
        return UTF_8_ENCODING;
    }

    public abstract String buildClientMetaString(HashMap<String, Object> settings);

    public abstract List<String> getFileSearchPath();

    public abstract void onAfterConnectionOrders();

    public abstract void interrupt();

    /**
     * Feeds the runtime's meta string to a Parser whose handler builds no nodes and only reacts to
     * attribute callbacks, copying each attribute listed in the switch into its field and ignoring
     * the rest. The raw text is stored before parsing, so getVMMeta returns it even if parsing
     * throws.
     */
    public void parseVMMeta(final String meta)
    {
        Log.v("public void parseVMMeta(meta='", meta, "')");

        mVMMeta = meta;

        Parser parser = new Parser(new Parser.Handler()
        {
            @Override
            public AbstractNode getNode(int nodeID)
            {
                return null;
            }

            @Override
            public AbstractNode addNode(AbstractNode parentNode, AbstractNode.NodeType type, int nodeID)
            {
                Log.v("public AbstractNode addNode(parent='", parentNode, "', type='", type, "', idRef='", nodeID, "')");

                return null;
            }

            @Override
            public void removeNode(AbstractNode node)
            {
                Log.v("public void removeNode(node='", node, "')");
            }

            @Override
            public void setNodeAttribute(AbstractNode node, AbstractNode.AttributeType attribute, String value)
            {
                Log.v("public void setNodeAttribute(node='", node, "', attribute='", attribute, "', value='", value, "')");

                switch (attribute)
                {
                    case ENCODING:
                        // Charset.forName can throw for an unknown or illegal name, and the
                        // exception leaves parseVMMeta.
                        mEncoding = Charset.forName(value);
                        break;

                    case PROTOCOL_VERSION:
                        // Integer.valueOf throws NumberFormatException for non-numeric text. The
                        // same holds for the two flag cases below, where only 1 means true and
                        // values such as 0 or 2 mean false.
                        mProtocolVersion = Integer.valueOf(value);
                        break;

                    case INTERFACE_VERSION:
                        mInterfaceVersion = Integer.valueOf(value);
                        break;

                    case RUNTIME_VERSION:
                        mRuntimeVersion = value;
                        // Example: '3.20.05' matches '3.20', which parses to 3.2. A value that
                        // doesn't start with digits, a dot and digits leaves the previous numeric
                        // version, which is 0.0 by default.
                        Matcher matcher = NUMERIC_RUNTIME_VERSION_PATTERN_.matcher(mRuntimeVersion);
                        if (matcher.find())
                        {
                            mRuntimeNumericVersion = Double.valueOf(matcher.group());
                        }
                        break;

                    case RENDERING:
                        mRendering = Rendering.parse(value);
                        break;

                    case COMPRESSION:
                        mCompression = value;
                        break;

                    case ENCAPSULATION:
                        mEncapsulation = Integer.valueOf(value) == 1;
                        break;

                    case FILETRANSFER:
                        mFileTransfer = Integer.valueOf(value) == 1;
                        break;

                    case PROC_ID:
                        mProcId = value;
                        break;

                }
            }
        });

        parser.parse(meta);

        Log.d("[VM][CONNECTION] FGLGWS META Parsed:");
        Log.d("[VM][CONNECTION] Encoding: ", mEncoding.displayName());
        Log.d("[VM][CONNECTION] Protocol version: ", mProtocolVersion);
        Log.d("[VM][CONNECTION] Interface version: ", mInterfaceVersion);
        Log.d("[VM][CONNECTION] Runtime version: ", mRuntimeVersion);
        Log.d("[VM][CONNECTION] Runtime numeric version: ", mRuntimeNumericVersion);
        Log.d("[VM][CONNECTION] Compression: ", mCompression);
        Log.d("[VM][CONNECTION] Encapsulation: ", mEncapsulation);
        Log.d("[VM][CONNECTION] File transfer: ", mFileTransfer);
        Log.d("[VM][CONNECTION] Proc ID: ", mProcId);
        Log.d("[VM][CONNECTION] Rendering: ", mRendering.getType());

        // This will be true if the user has toggled the setting in the setting activity.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mConnectivityService);
        // Read after parsing, and it matters only when the runtime left the rendering undefined.
        boolean canToggleUR = preferences.getBoolean("settings_frontends_toggle_ur_switch",
                false);

        // Only UNDEFINED and UNKNOWN are handled here, and any other type is kept as parsed. For
        // UNKNOWN the method throws UnsupportedOperationException, which formatException reports
        // with the unknown protocol text.
        switch (mRendering.getType())
        {
            case UNDEFINED:
                // Use universal rendering if the user toggled it, native rendering otherwise.
                Log.d("[VM][CONNECTION] Rendering is undefined (VM didn't set it): check client uc is toggled");
                mRendering = new Rendering(canToggleUR ? Rendering.Type.UNIVERSAL: Rendering.Type.NATIVE);
                break;

            case UNKNOWN:
                throw new UnsupportedOperationException(mConnectivityService.getString(R.string.vm_rendering_unknown_error));
        }
    }

    public String getVMMeta()
    {
        return mVMMeta;
    }

    String getProcId()
    {
        return mProcId;
    }

    public String getRuntimeVersion()
    {
        return mRuntimeVersion;
    }

    public double getRuntimeNumericVersion()
    {
        return mRuntimeNumericVersion;
    }

    public Rendering getRendering()
    {
        return mRendering;
    }

    public abstract String getRenderingBaseUri();

    public abstract String getApplicationURBaseUri();

    public abstract List<String> getWebComponentUris();

    public abstract void setHandler(Handler handler);

    public abstract void writeAui(String data, boolean isOrdersOnly);
    public abstract void writeClientMeta(HashMap<String, Object> settings);
    public abstract void writeMetaFileTransfer();
    public abstract boolean isIdle();

    /**
     * Helper function to format client meta attributes data to a string of {name "value"} entries.
     * @param clientAttributes hash map representing client meta attribute composed of: key: attribute name and value: attribute value
     * @return formatted string representating client meta attributes
     */
    String formatClientMetaAttributes(HashMap<String, Object> clientAttributes)
    {
        if (clientAttributes == null)
        {
            return "";
        }

        StringBuilder clientMetaStringBuilder = new StringBuilder();

        Set<String> attributeKeys = clientAttributes.keySet();
        // Entries follow HashMap iteration order, not insertion order. For example, {a=true, b=5}
        // gives '{a "1"}{b "5"}' in whatever order the map yields them, and an empty map gives an
        // empty string.
        for (String key: attributeKeys)
        {
            clientMetaStringBuilder.append("{");
            clientMetaStringBuilder.append(key);
            clientMetaStringBuilder.append(" ");

            Object attrValue = clientAttributes.get(key);

            // Booleans become 1 or 0. Any other value, null included, goes through
            // StringBuilder.append(Object), so null becomes the text null.
            if (attrValue instanceof Boolean)
            {
                attrValue = (Boolean) attrValue ? "1" : "0";
            }

            clientMetaStringBuilder.append("\"");
            clientMetaStringBuilder.append(attrValue);
            clientMetaStringBuilder.append("\"");
            clientMetaStringBuilder.append("}");
        }

        return clientMetaStringBuilder.toString();
    }

    /**
     * Subclasses return the connection they create from getDvmConnection. These setters forward to
     * it only when it is non-null, otherwise they do nothing, and they return the builder so calls
     * can be chained before start.
     */
    public static abstract class Builder
    {
        public Builder setOnConnectionStateChanged(OnConnectionStateChanged onConnectionStateChanged)
        {
            Log.v("public Builder setOnConnectionStateChanged(onConnectionStateChanged='", onConnectionStateChanged, "')");

            if (getDvmConnection() != null)
            {
                getDvmConnection().setOnConnectionStateChanged(onConnectionStateChanged);
            }

            return this;
        }

        public Builder setParentDvmConnection(AbstractDvmConnection dvmConnection)
        {
            Log.v("public Builder setParentDvmConnection(dvmConnection='", dvmConnection, "')");

            if (getDvmConnection() != null)
            {
                getDvmConnection().setParentDvmConnection(dvmConnection);
            }

            return this;
        }

        public abstract AbstractDvmConnection getDvmConnection();

        public abstract void start();
    }
}
