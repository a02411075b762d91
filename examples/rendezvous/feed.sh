#!/bin/sh
# Input command of the rendezvous and remote-update examples (their input_command): prints an
# alert line on stdout every second, for five victims in turn, and a progress line on stderr every
# ten alerts (what "show snort stderr" shows).
echo "feed: started" >&2
i=0
while true; do
    i=$((i + 1))
    now=$(date -u +%Y-%m-%dT%H:%M:%SZ)
    victim="10.0.0.$(( (i / 4) % 5 + 1 ))"
    case $((i % 4)) in
        0) echo "$now $victim infect 192.0.2.7" ;;
        1) echo "$now $victim egg 192.0.2.8" ;;
        2) echo "$now $victim cc 198.51.100.3" ;;
        3) echo "$now $victim peer 203.0.113.9" ;;
    esac
    if [ $((i % 10)) -eq 0 ]; then
        echo "feed: $i alerts written" >&2
    fi
    sleep 1
done
