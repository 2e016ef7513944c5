/*
 * Stands in for DNS lookups, socket binds, channel connects, reads, writes and channel opens made
 * by the package named in SDK_PACKAGE_NAME. Each method logs its own JVM descriptor and asks
 * NetworkBridge.isNetworkEnabled about that package. Only when the answer is true does it forward
 * the call unchanged to the java.net or java.nio target and return that result. When the answer is
 * false, the two lookups throw UnknownHostException, socketChannelIsConnected returns false, and
 * every other method throws IOException("Network access denied."). The check runs again on every
 * call, so a changed decision takes effect on the very next call, even midway through one
 * connection.
 */
package com.safedk.android.internal.partials;

import android.support.annotation.RequiresApi;

import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

public class AndroidAsyncNetworkBridge {
    /**
     * Package key passed to every isNetworkEnabled check in this class, so editing it changes
     * which decision governs all 16 methods at once.
     */
    private static final String SDK_PACKAGE_NAME = "com.koushikdutta.async";

    public static InetAddress getByName(String host) throws UnknownHostException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->getByName(Ljava/lang/String;)Ljava/net/InetAddress;");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            // A blocked lookup throws an UnknownHostException with no message, the same type an
            // unresolvable host gives, so callers that already catch that exception handle denial
            // without any change.
            throw new UnknownHostException();
        }

        return InetAddress.getByName(host);
    }

    public static InetAddress[] getAllByName(String host) throws UnknownHostException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->getAllByName(Ljava/lang/String;)[Ljava/net/InetAddress;");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new UnknownHostException();
        }

        // Returns every address for host; a blocked lookup never yields an empty array, it throws
        // instead.
        return InetAddress.getAllByName(host);
    }

    public static void serverSocketBind(ServerSocket targetInstance, SocketAddress localAddr) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->serverSocketBind(Ljava/net/ServerSocket;Ljava/net/SocketAddress;)V");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            // Thrown before bind runs, so a denied socket stays unbound; the caller still holds
            // targetInstance and is responsible for closing it.
            throw new IOException("Network access denied.");
        }
        targetInstance.bind(localAddr);
    }

    public static void datagramSocketBind(DatagramSocket targetInstance, SocketAddress localAddr) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->datagramSocketBind(Ljava/net/DatagramSocket;Ljava/net/SocketAddress;)V");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        targetInstance.bind(localAddr);
    }

    public static boolean socketChannelConnect(SocketChannel targetInstance, SocketAddress remote) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelConnect(Ljava/nio/channels/SocketChannel;Ljava/net/SocketAddress;)Z");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        // True means the connection was made at once; false means a nonblocking channel must still
        // complete it through socketChannelFinishConnect, which repeats the check.
        return targetInstance.connect(remote);
    }

    public static boolean socketChannelFinishConnect(SocketChannel targetInstance) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelFinishConnect(Ljava/nio/channels/SocketChannel;)Z");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            // Because the check runs again here, a connect started while allowed can still fail at
            // this step if the decision changed in between.
            throw new IOException("Network access denied.");
        }
        return targetInstance.finishConnect();
    }

    public static boolean socketChannelIsConnected(SocketChannel targetInstance) {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelIsConnected(Ljava/nio/channels/SocketChannel;)Z");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            // Unlike its siblings this query does not throw: a blocked caller sees the channel as
            // not connected and the real state is never read.
            return false;
        }
        return targetInstance.isConnected();
    }

    public static long socketChannelRead(SocketChannel targetInstance, ByteBuffer[] dsts, int offset, int length) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelRead(Ljava/nio/channels/SocketChannel;[Ljava/nio/ByteBuffer;II)J");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }

        // Scattering read into dsts[offset] through dsts[offset + length - 1]; for example offset
        // 1 and length 2 fills only dsts[1] and dsts[2].
        return targetInstance.read(dsts, offset, length);
    }

    public static int socketChannelRead(SocketChannel targetInstance, ByteBuffer dst) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelRead(Ljava/nio/channels/SocketChannel;Ljava/nio/ByteBuffer;)I");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        // Returns the bytes read, 0 when a nonblocking channel has nothing ready, or -1 at end of
        // stream; a denial never appears as any of these values, only as the exception above.
        return targetInstance.read(dst);
    }

    public static long socketChannelRead(SocketChannel targetInstance, ByteBuffer[] dsts) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelRead(Ljava/nio/channels/SocketChannel;[Ljava/nio/ByteBuffer;)J");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        // Fills the buffers in array order, moving to the next one only once the current one has
        // no space remaining.
        return targetInstance.read(dsts);
    }

    public static int socketChannelWrite(SocketChannel targetInstance, ByteBuffer src) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelWrite(Ljava/nio/channels/SocketChannel;Ljava/nio/ByteBuffer;)I");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        // Returns how many bytes left src, which can be 0 on a nonblocking channel whose send
        // buffer is full; on denial src's position is untouched because the write never runs.
        return targetInstance.write(src);
    }

    public static long socketChannelWrite(SocketChannel targetInstance, ByteBuffer[] srcs) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->socketChannelWrite(Ljava/nio/channels/SocketChannel;[Ljava/nio/ByteBuffer;)J");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        // Gathering write that drains srcs in array order and returns the total bytes written
        // across all buffers as a long.
        return targetInstance.write(srcs);
    }

    public static ServerSocketChannel serverSocketChannelOpen() throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->serverSocketChannelOpen()Ljava/nio/channels/ServerSocketChannel;");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            // Denied before open, so no channel is created that would need closing.
            throw new IOException("Network access denied.");
        }
        return ServerSocketChannel.open();
    }

    public static DatagramChannel datagramChannelOpen() throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->datagramChannelOpen()Ljava/nio/channels/DatagramChannel;");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        return DatagramChannel.open();
    }

    /**
     * These two overloads are marked for API level 26 and up, and the check makes even wrapping a
     * stream as a channel subject to the network decision.
     */
    @RequiresApi(api = 26)
    public static ReadableByteChannel channelsNewChannel(InputStream in) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->channelsNewChannel(Ljava/io/InputStream;)Ljava/nio/channels/ReadableByteChannel;");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        // The static type of the argument picks this overload or the OutputStream one; an untyped
        // null argument would be ambiguous between them.
        return Channels.newChannel(in);
    }

    @RequiresApi(api = 26)
    public static WritableByteChannel channelsNewChannel(OutputStream out) throws IOException {
        Logger.d("AndroidAsyncNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AndroidAsyncNetworkBridge;->channelsNewChannel(Ljava/io/OutputStream;)Ljava/nio/channels/WritableByteChannel;");
        if (!NetworkBridge.isNetworkEnabled(SDK_PACKAGE_NAME)) {
            throw new IOException("Network access denied.");
        }
        return Channels.newChannel(out);
    }
}
