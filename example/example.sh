#!/usr/bin/env bash
# Plays the AIR runtime: example/example.sh TYPE FUNCTION [i:5 d:1.5 b:true s:text null ...]
cd "$(dirname "$0")/.." && mvn -q -B -Pexample test -Dexample.args="$*"
