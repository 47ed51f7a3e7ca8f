#!/bin/sh
# S3 stand-in: starts S3Proxy on http://127.0.0.1:18080 with the bucket example-bucket,
# stored as the folder <data folder>/example-bucket (default: target/s3data).
# Usage: stubs/s3proxy.sh [data folder]
set -e
cd "$(dirname "$0")/.."
data=$(realpath -m "${1:-target/s3data}")
if [ ! -f target/stubs/s3proxy.jar ]; then
  mvn -q -B dependency:copy@s3proxy
fi
mkdir -p "$data/example-bucket"
exec java -Djclouds.filesystem.basedir="$data" -jar target/stubs/s3proxy.jar --properties stubs/s3proxy.properties
