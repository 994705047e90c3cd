#!/usr/bin/env bash
# Stands in for the room-chat message broker (roomchat/RabbitSender, RabbitReceiver; AMQP over TLS at
# rabbitmq.host:rabbitmq.port of tradehawk.properties, originally roomchat-broker.example:5671): the real
# RabbitMQ server from Debian (rabbitmq-server), set up the way the code uses it: vhost ROOMCHAT, user
# chatclient with the program's password, the durable fanout exchanges (the partners' rooms, the TRADEHAWK
# broadcast, TESTROOMCHAT), TLS on 5671 with a CA and server certificate made at start (no plain AMQP
# listener), and a Java trust store holding the CA for the program's JVM.
#   stubs/rabbitmq.sh         install if missing, start (or keep running), set up, print the JVM options
#   stubs/rabbitmq.sh stop    stop the server
# Runs as root (the Debian scripts switch to the rabbitmq user). Work folder: $RABBITMQ_WORK, default
# stubs/target/rabbitmq (not committed). More room exchanges: ROOMCHAT_EXCHANGES="A B ...".
set -euo pipefail

WORK=${RABBITMQ_WORK:-$(cd "$(dirname "$0")" && pwd)/target/rabbitmq}
VHOST=ROOMCHAT
CHAT_USER=chatclient
CHAT_PASSWORD=CHANGE_ME   # as rabbitmq.password in tradehawk.properties
# TRADEROASISROOMCHAT: the partner room the admin tables and the backend stand-in's partner use
EXCHANGES=${ROOMCHAT_EXCHANGES:-"TRADEHAWK TESTROOMCHAT TRADEROASISROOMCHAT"}
STORE=$WORK/truststore.p12
STORE_PASSWORD=changeit

export RABBITMQ_NODENAME=rabbit@localhost
export RABBITMQ_CONFIG_FILE=$WORK/rabbitmq.conf
export RABBITMQ_ENABLED_PLUGINS_FILE=$WORK/enabled_plugins
export RABBITMQ_MNESIA_BASE=$WORK/mnesia
export RABBITMQ_LOG_BASE=$WORK/log
export RABBITMQ_PID_FILE=$WORK/rabbit.pid

ctl() { /usr/sbin/rabbitmqctl -q "$@"; }
running() { [ -x /usr/sbin/rabbitmq-diagnostics ] && /usr/sbin/rabbitmq-diagnostics -q ping >/dev/null 2>&1; }

if [ "${1:-}" = stop ]; then
    if running; then ctl stop $([ -f "$RABBITMQ_PID_FILE" ] && echo "$RABBITMQ_PID_FILE"); echo "RabbitMQ stopped"; else echo "RabbitMQ not running"; fi
    # epmd was started with the node; end it when no other Erlang node uses it
    if command -v epmd >/dev/null && ! epmd -names 2>/dev/null | grep -q '^name '; then epmd -kill >/dev/null 2>&1 || true; fi
    exit 0
fi

if ! dpkg -s rabbitmq-server >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server
fi

if ! running; then
    mkdir -p "$WORK/mnesia" "$WORK/log"
    cd "$WORK"
    # CA and server certificate (for localhost), made fresh at each start
    rm -f ca.* server.* "$STORE"
    openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=TradeHawk room chat stand-in CA" \
        -addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign,cRLSign \
        -keyout ca.key -out ca.pem 2>/dev/null
    openssl req -newkey rsa:2048 -nodes -subj /CN=localhost -keyout server.key -out server.csr 2>/dev/null
    printf 'subjectAltName=DNS:localhost\nextendedKeyUsage=serverAuth\nbasicConstraints=CA:FALSE\n' > server.ext
    openssl x509 -req -in server.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 365 -extfile server.ext \
        -out server.pem 2>/dev/null
    keytool -importcert -noprompt -alias roomchat-ca -file ca.pem -keystore "$STORE" -storetype PKCS12 \
        -storepass "$STORE_PASSWORD" >/dev/null 2>&1
    cat > rabbitmq.conf <<EOF
listeners.tcp = none
listeners.ssl.default = 5671
ssl_options.cacertfile = $WORK/ca.pem
ssl_options.certfile = $WORK/server.pem
ssl_options.keyfile = $WORK/server.key
ssl_options.verify = verify_none
ssl_options.fail_if_no_peer_cert = false
EOF
    echo '[].' > enabled_plugins
    chown -R rabbitmq:rabbitmq "$WORK"
    /usr/sbin/rabbitmq-server -detached
    ctl wait "$RABBITMQ_PID_FILE" --timeout 120
fi

vhosts=$(ctl list_vhosts --no-table-headers)
users=$(ctl list_users --no-table-headers | cut -f1)
grep -qx "$VHOST" <<<"$vhosts" || ctl add_vhost "$VHOST"
if grep -qx "$CHAT_USER" <<<"$users"; then
    ctl change_password "$CHAT_USER" "$CHAT_PASSWORD"
else
    ctl add_user "$CHAT_USER" "$CHAT_PASSWORD"
fi
# the package's default administrator guest/guest is not needed
if grep -qx guest <<<"$users"; then ctl delete_user guest; fi
ctl set_permissions -p "$VHOST" "$CHAT_USER" ".*" ".*" ".*"
# Durable, not auto-deleted fanout exchanges, matching RabbitReceiver's exchangeDeclare(name, "fanout", true)
mkdir -p "$WORK"
defs=$WORK/exchanges.json
{
    printf '{"exchanges":['
    sep=
    for x in $EXCHANGES; do
        printf '%s{"name":"%s","vhost":"%s","type":"fanout","durable":true,"auto_delete":false,"internal":false,"arguments":{}}' \
            "$sep" "$x" "$VHOST"
        sep=,
    done
    printf ']}\n'
} > "$defs"
chown rabbitmq:rabbitmq "$defs"
ctl import_definitions "$defs"

echo "RabbitMQ room chat: amqps://localhost:5671 (vhost $VHOST, user $CHAT_USER), exchanges: $EXCHANGES"
echo "JVM options: -Djavax.net.ssl.trustStore=$STORE -Djavax.net.ssl.trustStorePassword=$STORE_PASSWORD -Djavax.net.ssl.trustStoreType=PKCS12"
