#!/bin/sh
# Runs DownSizingAndExportLambda on one event read from standard input, as Lambda would: with a
# private /tmp (the handler empties it after every record), under xvfb-run, reading the furniture
# library from target/furniture and S3 from the stand-in of stubs/s3proxy.sh.
# Usage, as root, after mvn package: stubs/lambda.sh < event.json
set -e
cd "$(dirname "$0")/.."
export FURNITURE_PATH="$PWD/target/furniture"
export S3_ENDPOINT="${S3_ENDPOINT:-http://127.0.0.1:18080}"
export AWS_ACCESS_KEY_ID=local-identity AWS_SECRET_ACCESS_KEY=local-credential AWS_REGION=us-east-1
j=/usr/share/java
export CLASSPATH="$PWD/target/AltatecPlugin.jar:/usr/share/sweethome3d/sweethome3d.jar:$j/j3dcore.jar:$j/j3dutils.jar:$j/vecmath.jar:$j/sunflow.jar:$j/janino.jar"
exec unshare -m sh -c 'mount -t tmpfs tmpfs /tmp && exec env TMPDIR=/var/tmp xvfb-run -a java -Djava.library.path=/usr/lib/jni stubs/LambdaRuntime.java'
