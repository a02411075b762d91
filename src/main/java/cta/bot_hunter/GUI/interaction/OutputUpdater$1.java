package cta.bot_hunter.GUI.interaction;
